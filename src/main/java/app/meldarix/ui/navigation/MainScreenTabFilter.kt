/*
 * Passes downstream only values equal to tab, and drops every other value.
 */
package app.meldarix.ui.navigation

import kotlinx.coroutines.flow.FlowCollector

class MainScreenTabFilter<T>(val downstream: FlowCollector<T>, val tab: AppTab): FlowCollector<T> {
  override suspend fun emit(value: T) {
    if (value == tab) downstream.emit(value)
  }

}
