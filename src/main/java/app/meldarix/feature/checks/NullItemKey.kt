/*
 * Key function that returns null for any input, whatever its type.
 */
package app.meldarix.feature.checks

internal object NullItemKey : (Any) -> Nothing? {
    override fun invoke(it: Any): Nothing? = null
}
