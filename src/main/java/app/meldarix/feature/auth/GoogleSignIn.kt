/*
 * Runs the Sign in with Google flow through Credential Manager and turns its outcome into either
 * an ID token string or an ApiError. One suspend function builds a request with a single option,
 * awaits getCredential, and maps every failure to ApiError.Server with code 0: other credential
 * errors, an unexpected credential type, or a token that can't be parsed. A plain user
 * cancellation is the only exception and becomes ApiError.Cancelled. A private extension decides
 * which cancellations count as server errors instead.
 */
package app.meldarix.feature.auth

import android.content.Context
import android.util.Log
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import app.meldarix.BuildConfig
import app.meldarix.core.network.ApiError
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException

private const val TAG = "GoogleSignIn"

/**
 * Detects Google's "reauth" cancellation: getCredential() can return
 * GetCredentialCancellationException even when the account was added
 * correctly (shows up as "Account reauth failed.").
 * This specific case is treated as a server error instead of a cancellation.
 */
private fun GetCredentialCancellationException.isKnownReauthBug(): Boolean =
    message?.contains("reauth", ignoreCase = true) == true

/**
 * Shows the Google account chooser (Credential Manager), returns an OIDC id_token (JWT).
 * Throws ApiError.Cancelled on cancellation and ApiError.Server on token retrieval error.
 */
suspend fun requestGoogleIdToken(activityContext: Context): String {
    // The request carries only this one option, so a Google ID token credential is the only result
    // the function accepts.
    val option = GetSignInWithGoogleOption.Builder(BuildConfig.GOOGLE_SERVER_CLIENT_ID)
        .build()
    val request = GetCredentialRequest.Builder()
        .addCredentialOption(option)
        .build()
    val credentialManager = CredentialManager.create(activityContext)
    // The cancellation catch has to come first because GetCredentialCancellationException is a
    // subclass of GetCredentialException. In the other order, every cancellation would be reported
    // as a server error.
    val result = try {
        credentialManager.getCredential(activityContext, request)
    } catch (e: GetCredentialCancellationException) {
        Log.w(TAG, "getCredential cancelled: ${e.message}")
        // A reauth cancellation is reported as a server error, so the user sees "Try again".
        if (e.isKnownReauthBug()) {
            throw ApiError.Server("google", 0)
        }
        throw ApiError.Cancelled()
    } catch (e: GetCredentialException) {
        Log.w(TAG, "getCredential failed: ${e.type}: ${e.message}")
        throw ApiError.Server("google", 0)
    }
    val credential = result.credential
    // Both checks are needed, because a CustomCredential of any other type must not be handed to
    // createFrom.
    if (credential is CustomCredential &&
        credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
    ) {
        return try {
            // createFrom reads the credential's data bundle, and only its idToken string is
            // returned.
            GoogleIdTokenCredential.createFrom(credential.data).idToken
        } catch (e: GoogleIdTokenParsingException) {
            Log.w(TAG, "Can't parse Google ID token credential")
            throw ApiError.Server("google", 0)
        }
    }
    // This is reached for any other credential class or type, such as a password credential.
    Log.w(TAG, "Unexpected credential type: ${credential.type}")
    throw ApiError.Server("google", 0)
}
