/*
 * Checks how ApiError.parse turns an HTTP status and a body string into a typed error. A JSON
 * envelope's error code and its data pick the type, and a body without an envelope falls back to
 * Server or Network.
 */
package app.meldarix.core

import app.meldarix.core.network.ApiError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules that turn the backend's error envelope into the errors the screens show. */
class ApiErrorTest {
    @Test
    fun envelopeCodesMapToTheirErrors() {
        // A 429 yields TooManyAttempts even though the envelope's code names invalid credentials.
        assertTrue(ApiError.parse(429, """{"error":"auth.invalidCredentials"}""") is ApiError.TooManyAttempts)
        assertTrue(ApiError.parse(404, """{"error":"provider.notFound"}""") is ApiError.NothingFound)
        assertTrue(ApiError.parse(502, """{"error":"provider.timeout"}""") is ApiError.ProviderUnavailable)
        assertTrue(ApiError.parse(401, """{"error":"auth.refreshToken.invalid"}""") is ApiError.SessionExpired)
        val unconfirmed = ApiError.parse(403, """{"error":"auth.emailConfirmationRequired","data":{"email":"a@b.c"}}""")
        assertEquals("a@b.c", (unconfirmed as ApiError.EmailConfirmationRequired).email)
        // A consumingQuota of 2.7 comes back as 2, so only the whole part is kept.
        assertEquals(2, (ApiError.parse(403, """{"error":"payment.noResearchesLeft","data":{"consumingQuota":2.7}}""") as ApiError.NoResearchesLeft).consumingQuota)
        assertTrue(ApiError.parse(403, """{"error":"payment.needUpgradeFor.researchChat"}""").isChatAccessDenied)
    }

    @Test
    fun anAnswerWithoutEnvelopeIsAServerOrNetworkError() {
        // A plain-text body keeps its status inside Server. A null body with status 503, and an
        // empty body with status 0, both give Network.
        assertEquals(400, (ApiError.parse(400, "Bad request") as ApiError.Server).status)
        assertTrue(ApiError.parse(503, null) is ApiError.Network)
        assertTrue(ApiError.parse(0, "") is ApiError.Network)
    }
}
