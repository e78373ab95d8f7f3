/*
 * The backend's REST endpoints, relative to BuildConfig.API_BASE_URL. Every call is suspend and is
 * wrapped in apiCall by its repository, so failures arrive as ApiError. stubs/README.md lists the
 * same endpoints as the stand-in server answers them.
 */
package app.meldarix.core.network

import app.meldarix.data.model.AIReportRequest
import app.meldarix.data.model.AcceptTermsRequest
import app.meldarix.data.model.AppVersionInfo
import app.meldarix.data.model.BasePlan
import app.meldarix.data.model.ChangeFavoriteRequest
import app.meldarix.data.model.ChangePasswordRequest
import app.meldarix.data.model.Chat
import app.meldarix.data.model.ChatMessage
import app.meldarix.data.model.ChatSendRequest
import app.meldarix.data.model.ClaimReferralRequest
import app.meldarix.data.model.ClaimReferralResponse
import app.meldarix.data.model.CodeRequest
import app.meldarix.data.model.CompareDetails
import app.meldarix.data.model.CompareListItem
import app.meldarix.data.model.CompareQuota
import app.meldarix.data.model.Criterion
import app.meldarix.data.model.CriterionRequest
import app.meldarix.data.model.CriterionStateRequest
import app.meldarix.data.model.EmailRequest
import app.meldarix.data.model.Hotel
import app.meldarix.data.model.IdTokenRequest
import app.meldarix.data.model.LoginRequest
import app.meldarix.data.model.NearbyHotels
import app.meldarix.data.model.NotificationSettings
import app.meldarix.data.model.Page
import app.meldarix.data.model.PublicReportRequest
import app.meldarix.data.model.PushTokenRequest
import app.meldarix.data.model.ReferralSummary
import app.meldarix.data.model.RegisterRequest
import app.meldarix.data.model.ResearchDetails
import app.meldarix.data.model.ResearchListItem
import app.meldarix.data.model.SearchIdsRequest
import app.meldarix.data.model.StartCompareRequest
import app.meldarix.data.model.StartResearchRequest
import app.meldarix.data.model.StartedEntity
import app.meldarix.data.model.TokenPair
import app.meldarix.data.model.UrlResponse
import app.meldarix.data.model.UserProfile
import app.meldarix.data.model.WebProduct
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit turns each annotated method into an HTTP request. The paths have no leading slash, so
 * they are resolved beneath the base URL's own path. Bodies are decoded into the declared return
 * types. A method with no return type finishes once the status is successful and reads nothing
 * from the body. A status outside 2xx makes the suspend call throw.
 */
interface MeldaRixApi {
    /* ---- auth (auth/refresh is called by TokenAuthenticator itself) ---- */
    @POST("auth/login") suspend fun login(@Body body: LoginRequest): TokenPair
    /**
     * Returns no tokens, so registering alone does not sign the user in.
     * AccountRepository.register never touches TokenStore.
     */
    @POST("auth/register") suspend fun register(@Body body: RegisterRequest)
    /**
     * Sends only the e-mail address and gets nothing back, so success means only that the server
     * accepted the request.
     */
    @POST("auth/confirmation/resend") suspend fun resendConfirmation(@Body body: EmailRequest)
    /**
     * Sends the same EmailRequest body as the resend call, and likewise returns nothing.
     */
    @POST("auth/password/reset") suspend fun requestPasswordReset(@Body body: EmailRequest)
    /**
     * Google sign-in sends the provider's ID token. Like login, it returns a TokenPair that
     * AccountRepository stores as the new session.
     */
    @POST("auth/google") suspend fun signInWithGoogle(@Body body: IdTokenRequest): TokenPair
    /**
     * Apple sign-in sends a code instead of an ID token, and also returns a TokenPair.
     */
    @POST("auth/apple") suspend fun signInWithApple(@Body body: CodeRequest): TokenPair
    /**
     * AccountRepository lowers TermsGate only after this call succeeds. If the call throws, the
     * gate stays raised.
     */
    @POST("auth/terms/accept") suspend fun acceptTerms(@Body body: AcceptTermsRequest)
    /**
     * AuthInterceptor still attaches the current bearer token here, so the server can tell which
     * session to end. AccountRepository ignores any failure of this call.
     */
    @POST("auth/logout") suspend fun logout()

    /* ---- user ---- */
    @GET("user/me") suspend fun profile(): UserProfile
    /**
     * Same path as the profile read, but with DELETE. AccountRepository clears the tokens only
     * after this succeeds.
     */
    @DELETE("user/me") suspend fun deleteAccount()
    /**
     * The current and new passwords travel together in the body. The call has no result, so
     * success is shown only by the lack of an exception.
     */
    @POST("user/password") suspend fun changePassword(@Body body: ChangePasswordRequest)
    /**
     * Reads the two unsubscribe flags that the matching PUT writes.
     */
    @GET("user/notifications") suspend fun notificationSettings(): NotificationSettings
    /**
     * Returns the settings as the server stored them, so callers can show the server's copy rather
     * than what they sent.
     */
    @PUT("user/notifications") suspend fun updateNotificationSettings(@Body body: NotificationSettings): NotificationSettings
    /**
     * The URL comes wrapped in UrlResponse. AccountRepository.accountLink unwraps it to a plain
     * String.
     */
    @GET("user/account-link") suspend fun accountLink(): UrlResponse
    /**
     * Returns the created Criterion with its server id. AccountRepository then reloads the profile
     * so preferredCriteria includes it.
     */
    @POST("user/criteria") suspend fun addCriterion(@Body body: CriterionRequest): Criterion
    /**
     * The id goes into the path and the new on/off state into the body. Nothing is returned, so
     * the caller reloads the profile to see the change.
     */
    @PUT("user/criteria/{id}") suspend fun setCriterionState(@Path("id") id: String, @Body body: CriterionStateRequest)
    /**
     * Deletes by the id alone, with no body.
     */
    @DELETE("user/criteria/{id}") suspend fun deleteCriterion(@Path("id") id: String)
    /**
     * Registers this device's push token with the signed-in account.
     */
    @POST("user/push-token") suspend fun registerPushToken(@Body body: PushTokenRequest)
    /**
     * Removal is a POST carrying the same PushTokenRequest as registration, so the token to drop
     * travels in the body.
     */
    @POST("user/push-token/remove") suspend fun unregisterPushToken(@Body body: PushTokenRequest)
    /**
     * The default fills the query, so a call with no argument requests ?platform=android.
     */
    @GET("app/version") suspend fun appVersion(@Query("platform") platform: String = "android"): AppVersionInfo

    /* ---- hotels ---- */
    @GET("hotels/search") suspend fun searchHotels(@Query("query") query: String): List<Hotel>
    /**
     * The place id is used as a path segment directly under hotels/.
     */
    @GET("hotels/{placeId}") suspend fun hotelByPlaceId(@Path("placeId") placeId: String): Hotel
    /**
     * This GET and the POST below share one path and differ only by HTTP method. Both answer with
     * a NearbyHotels.
     */
    @GET("hotels/nearby/{searchId}") suspend fun knownNearby(@Path("searchId") searchId: String): NearbyHotels
    /**
     * Same path and result type as the GET above, but sent as POST.
     */
    @POST("hotels/nearby/{searchId}") suspend fun findNearby(@Path("searchId") searchId: String): NearbyHotels
    /**
     * Posts a list of search ids and gets nothing back.
     */
    @POST("hotels/links") suspend fun prepareSearchLinks(@Body body: SearchIdsRequest)

    /* ---- researches ---- */
    @GET("researches") suspend fun researches(
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int,
        @Query("sortBy") sortBy: String,
        @Query("favoritesOnly") favoritesOnly: Boolean,
        @Query("topOnly") topOnly: Boolean,
        @Query("search") search: String?,
    ): Page<ResearchListItem>
    /**
     * Returns the full ResearchDetails, including the AI fields and the per-criterion analysis.
     */
    @GET("researches/{id}") suspend fun research(@Path("id") id: String): ResearchDetails
    /**
     * Returns nothing, so the only outcome is success or a thrown error status.
     */
    @GET("researches/can-start/{searchId}") suspend fun canStartResearch(@Path("searchId") searchId: String)
    /**
     * Only the new research's id comes back. Its details are fetched separately.
     */
    @POST("researches") suspend fun startResearch(@Body body: StartResearchRequest): StartedEntity
    /**
     * The new favourite flag is sent in the body, not the path.
     */
    @PUT("researches/{id}/favorite") suspend fun changeFavorite(@Path("id") id: String, @Body body: ChangeFavoriteRequest)
    /**
     * Posts to the research's viewed sub-path with no body and no result.
     */
    @POST("researches/{id}/viewed") suspend fun markResearchViewed(@Path("id") id: String)

    /* ---- compares ---- */
    @GET("compares") suspend fun compares(
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int,
        @Query("sortBy") sortBy: String,
        @Query("search") search: String,
    ): Page<CompareListItem>
    /**
     * Returns CompareDetails with every compared research in full.
     */
    @GET("compares/{id}") suspend fun compare(@Path("id") id: String): CompareDetails
    /**
     * Unlike the research check, this is a POST with the search ids in the body. It returns a
     * CompareQuota rather than nothing.
     */
    @POST("compares/can-start") suspend fun canStartCompare(@Body body: SearchIdsRequest): CompareQuota
    /**
     * As with researches, only the new id is returned.
     */
    @POST("compares") suspend fun startCompare(@Body body: StartCompareRequest): StartedEntity
    /**
     * The compare counterpart of the research viewed call.
     */
    @POST("compares/{id}/viewed") suspend fun markCompareViewed(@Path("id") id: String)

    /* ---- chat, AI reports, sharing ---- */
    @GET("chats/{kind}/{entityId}") suspend fun chat(@Path("kind") kind: String, @Path("entityId") entityId: String): Chat
    /**
     * kind and entityId fill two path segments exactly as given. The reply is the single
     * ChatMessage the server created.
     */
    @POST("chats/{kind}/{entityId}/messages") suspend fun sendChatMessage(
        @Path("kind") kind: String,
        @Path("entityId") entityId: String,
        @Body body: ChatSendRequest,
    ): ChatMessage
    /**
     * Posts the report and gets nothing back.
     */
    @POST("ai/reports") suspend fun reportAI(@Body body: AIReportRequest)
    /**
     * Asks for a shareable link and returns it inside UrlResponse.
     */
    @POST("reports/public") suspend fun publicReportLink(@Body body: PublicReportRequest): UrlResponse

    /* ---- referrals ---- */
    @GET("referrals/summary") suspend fun referralSummary(): ReferralSummary
    /**
     * Both fields of the response default when absent, so a bare {} decodes as not credited with 0
     * granted.
     */
    @POST("referrals/claim") suspend fun claimReferral(@Body body: ClaimReferralRequest): ClaimReferralResponse

    /* ---- store ---- */
    @GET("store/products") suspend fun webProducts(): List<WebProduct>
    /**
     * Lists plans as BasePlan, each with its own optional price map.
     */
    @GET("store/plans") suspend fun plans(): List<BasePlan>
    /**
     * Both values go in the query string, not a body, for example ?productId=p1&currency=USD. The
     * reply holds the checkout URL.
     */
    @POST("store/checkout") suspend fun webCheckout(@Query("productId") productId: String, @Query("currency") currency: String): UrlResponse
}
