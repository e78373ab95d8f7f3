/*
 * Holds whether the server wants the signed-in user to accept the terms before anything else.
 * AuthInterceptor raises it when a response carries auth.termsAcceptRequired; accepting the terms
 * or signing out lowers it.
 */
package app.meldarix.core.network

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class TermsGate {
    private val _required = MutableStateFlow(false)
    val required: StateFlow<Boolean> = _required.asStateFlow()

    fun markRequired() { _required.value = true }

    fun clear() { _required.value = false }
}
