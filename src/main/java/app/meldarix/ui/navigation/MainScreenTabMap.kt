/*
 * Collector stage that emits one Unit downstream for each value and discards the value itself.
 */
package app.meldarix.ui.navigation

import kotlinx.coroutines.flow.FlowCollector

// Turns every tab value into a plain Unit signal.
class MainScreenTabMap<T>(val downstream: FlowCollector<kotlin.Unit>): FlowCollector<T> {
  override suspend fun emit(value: T) {
    downstream.emit(Unit)
  }

}
