/*
 * Key function that returns null for every item, whatever its value.
 */
package app.meldarix.feature.compare

object CompareItemsDefaultKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
