/*
 * Key function that returns null for any input, whatever its type.
 */
package app.meldarix.feature.checks

internal object NullItemKey : (Any) -> Void? {
    override fun invoke(it: Any): Void? = null
}
