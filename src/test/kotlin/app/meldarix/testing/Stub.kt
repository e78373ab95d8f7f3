/*
 * The backend stand-in (stubs/server.js) that the tests talk to. tools/with-stub.sh starts it and
 * hands its URL to the tests as the system property meldarix.api, which BuildConfig.API_BASE_URL
 * reads too. Besides the app's own API, the stand-in has test controls under /__stub/.
 */
package app.meldarix.testing

import java.net.HttpURLConnection
import java.net.URI
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object Stub {
    val api: String = System.getProperty("meldarix.api").orEmpty()
        .ifEmpty { error("Run the tests through tools/with-stub.sh, which sets -Dmeldarix.api") }

    /** Scheme, host and port of the stand-in. */
    val origin: String = api.substringBefore("/api/")

    /** Meets the password rules. */
    const val PASSWORD = "Secret#123"

    fun newEmail(): String = "u${UUID.randomUUID().toString().take(12)}@mail.example"

    /** Answers the body of a call to [path] (relative to the origin, e.g. "/api/auth/login"). */
    fun call(
        method: String,
        path: String,
        body: String? = null,
        token: String? = null,
        headers: Map<String, String> = emptyMap(),
    ): Pair<Int, String> {
        val connection = URI.create(if (path.startsWith("http")) path else origin + path).toURL()
            .openConnection() as HttpURLConnection
        connection.requestMethod = method
        connection.instanceFollowRedirects = false
        token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        headers.forEach(connection::setRequestProperty)
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        val status = connection.responseCode
        val text = (if (status < 400) connection.inputStream else connection.errorStream)
            ?.bufferedReader()?.use { it.readText() }.orEmpty()
        return status to text
    }

    fun json(method: String, path: String, body: String? = null): JsonElement {
        val (status, text) = call(method, path, body)
        check(status < 400) { "$method $path -> $status $text" }
        return Json.parseToJsonElement(text)
    }

    /** An e-mail account whose confirmation link was opened, as after a user's registration. */
    fun newUser(email: String = newEmail(), password: String = PASSWORD): String {
        json("POST", "/api/auth/register", """{"email":"$email","password":"$password","allowEmails":false}""")
        openMail(email, "confirm")
        return email
    }

    /** Opens the newest mailed link of [kind] ("confirm" or "reset"), with [query] appended. */
    fun openMail(email: String, kind: String, query: String = ""): Int {
        val url = mail(email).last { it.jsonObject["kind"]!!.jsonPrimitive.content == kind }
            .jsonObject["url"]!!.jsonPrimitive.content
        return call("GET", url + query).first
    }

    fun mail(email: String): JsonArray = json("GET", "/__stub/mail/$email").jsonArray

    /** The user's state as the stand-in keeps it: balance, plans, push tokens, socket, terms... */
    fun user(email: String): JsonObject = json("GET", "/__stub/users/$email").jsonObject

    fun grantPlan(email: String, plan: String = "pro") {
        json("POST", "/__stub/users/$email/plan", """{"planStableId":"$plan"}""")
    }

    fun setBalance(email: String, packages: Int) {
        json("POST", "/__stub/users/$email/balance", """{"packages":$packages}""")
    }
}
