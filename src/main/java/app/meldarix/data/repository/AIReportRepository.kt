/*
 * Forwards AI report requests to the API inside the apiCall wrapper.
 */
package app.meldarix.data.repository

import app.meldarix.core.network.MeldaRixApi
import app.meldarix.core.network.apiCall
import app.meldarix.data.model.AIReportRequest

class AIReportRepository(private val api: MeldaRixApi) {
    suspend fun send(request: AIReportRequest) {
        // Whatever apiCall returns is discarded.
        apiCall { api.reportAI(request) }
    }
}
