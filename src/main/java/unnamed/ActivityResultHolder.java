/*
 * Plain holder for a ResultRegistry and an androidx.activity.result.contract.a contract, both null
 * until assigned.
 */
package unnamed;

public final class ActivityResultHolder {
    public ResultRegistry registry;
    public androidx.activity.result.contract.a contract;
}
