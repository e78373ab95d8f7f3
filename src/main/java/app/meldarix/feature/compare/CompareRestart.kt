/*
 * Asks CompareListViewModel to run compareAgain for the bound item when invoked.
 */
package app.meldarix.feature.compare

import app.meldarix.data.model.CompareListItem

internal class CompareRestart(
    private val vm: CompareListViewModel,
    private val item: CompareListItem,
) : Function0<Unit> {
    override fun invoke() {
        vm.compareAgain(item)
    }
}
