/*
 * Model helpers that turn stored values and hotels into display names, address strings and
 * comparison items.
 */
package app.meldarix.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Trims each part, drops nulls and blanks, and joins the rest with ", ".
 */
private fun addressOf(vararg parts: String?): String =
    parts.mapNotNull { it?.trim() }.filter(String::isNotEmpty).joinToString(", ")

/**
 * Only the two known ids get a display name. Any other id comes back unchanged, so "basic" stays
 * "basic".
 */
fun planDisplayName(stableId: String) = when (stableId) {
    "travelPlanner" -> "Travel Planner"
    "pro" -> "Travel Pro"
    else -> stableId
}

/**
 * The arguments are positional. Hotel.id lands in searchId and placeId in placeId. All five are
 * Strings or String?, so a reordering would still compile.
 */
fun Hotel.toCompareItem() = SavedCompareItem(
    id,
    placeId,
    name,
    country,
    city,
)

/* ---------------- Account ---------------- */

@Serializable
data class TokenPair(val accessToken: String, val refreshToken: String)

/**
 * Every field after email has a default, so a response that leaves out the counters or plan lists
 * still decodes with zeros and empty lists.
 */
@Serializable
data class UserProfile(
    val id: String,
    val email: String,
    /** "local" for e-mail accounts, else the sign-in provider ("google", "apple"). */
    val provider: String? = null,
    val preferredCriteria: List<Criterion>? = null,
    val totalResearchRemaining: Int = 0,
    val plansResearchRemaining: Int = 0,
    val packagesResearchRemaining: Int = 0,
    val activePlans: List<ActivePlan> = emptyList(),
    val expiredPlans: List<ActivePlan> = emptyList(),
) {
    // A missing provider counts as an e-mail account, the same as "local".
    val isLocalAccount: Boolean get() = provider == null || provider == "local"
}

/**
 * prices is a map from a String key to an amount, and is null when the server sends none.
 */
@Serializable
data class BasePlan(
    val stableId: String,
    val durationDays: Int,
    val researchAmount: Int,
    /** Null means unlimited. */
    val nearbyLimit: Int?,
    val researchChats: Boolean,
    val compareChats: Boolean,
    val displayRating: Boolean,
    val compareLimit: Int,
    val providerId: String? = null,
    val prices: Map<String, Double>? = null,
)

/**
 * Carries the whole BasePlan, so its research allowance is at hand for the fraction below.
 */
@Serializable
data class ActivePlan(
    val planStableId: String,
    val plan: BasePlan,
    val researchRemaining: Int,
    val validUntil: String? = null,
    val isExpired: Boolean = false,
) {
    /**
     * Computes remaining / amount, clamped to 0..1. For example, 3 of 10 gives 0.3, 12 of 10 gives
     * 1.0, and an amount of 0 gives 0 instead of dividing by zero.
     */
    val remainingFraction: Float
        get() = if (plan.researchAmount <= 0) 0f
        else (researchRemaining.toFloat() / plan.researchAmount).coerceIn(0f, 1f)
}

/** A review criterion; [state] tells whether the user has it switched on. */
@Serializable
data class Criterion(val id: String, val label: String, val state: Boolean = false)

/**
 * The same shape serves as both the GET result and the PUT body.
 */
@Serializable
data class NotificationSettings(
    val isUnsubscribedFromNewsletter: Boolean,
    val isUnsubscribedFromReminders: Boolean,
)

/**
 * Request bodies mirror the JSON field names exactly. Renaming a property changes what the server
 * receives.
 */
@Serializable
data class LoginRequest(val email: String, val password: String)

/**
 * referralCode defaults to null for registrations without one.
 */
@Serializable
data class RegisterRequest(val email: String, val password: String, val allowEmails: Boolean, val referralCode: String? = null)

@Serializable
data class EmailRequest(val email: String)

@Serializable
data class IdTokenRequest(val idToken: String)

@Serializable
data class CodeRequest(val code: String)

/**
 * Accepting the terms also carries the user's e-mail consent choice.
 */
@Serializable
data class AcceptTermsRequest(val allowEmails: Boolean)

@Serializable
data class ChangePasswordRequest(val currentPassword: String, val newPassword: String)

@Serializable
data class CriterionRequest(val label: String)

@Serializable
data class CriterionStateRequest(val state: Boolean)

@Serializable
data class PushTokenRequest(val token: String)

/**
 * The enum is encoded by its constant name, such as "Research".
 */
@Serializable
data class PublicReportRequest(val kind: PublicReportKind, val id: String)

@Serializable
data class ReferralSummary(
    val code: String,
    val invitedCount: Int = 0,
    val earnedResearches: Int = 0,
    val bonusPerInvite: Int = 0,
)

/**
 * A missing field decodes as not credited, with 0 researches granted.
 */
@Serializable
data class ClaimReferralResponse(val isCredited: Boolean = false, val granted: Int = 0)

@Serializable
data class UrlResponse(val url: String)

/**
 * Missing version codes decode as 0, and a missing url as null.
 */
@Serializable
data class AppVersionInfo(val minVersionCode: Int = 0, val latestVersionCode: Int = 0, val url: String? = null)

/* ---------------- Hotels ---------------- */

@Serializable
data class Coordinates(val latitude: Double, val longitude: Double)

/**
 * The two-letter-free id here is the search id. toCompareItem copies it into
 * SavedCompareItem.searchId.
 */
@Serializable
data class Hotel(
    /** The search id of this hotel. */
    val id: String,
    val placeId: String,
    val name: String,
    val country: String? = null,
    val city: String? = null,
    val placeCoordinates: Coordinates? = null,
    val providerRating: Double? = null,
) {
    // City comes before country. For example, " Rome " and null give "Rome", and two blanks give
    // "".
    val address: String get() = addressOf(city, country)
}

/**
 * Both fields default, so an empty JSON object decodes to no hotel and an empty list.
 */
@Serializable
data class NearbyHotels(val hotel: Hotel? = null, val nearby: List<Hotel> = emptyList())

/**
 * The serializable subset of Hotel kept for a compare: no coordinates and no rating.
 */
@Serializable
data class SavedCompareItem(
    val searchId: String,
    val placeId: String,
    val name: String,
    val country: String? = null,
    val city: String? = null,
) {
    /**
     * Joined the same way as Hotel.address.
     */
    val address: String get() = addressOf(city, country)
}

/* ---------------- Research ---------------- */

enum class ResearchStatus {
    /**
     * Queued is also the fallback for a missing or unknown status in the models below.
     */
    Queued, GatheringReviews, Analyzing, Done, Error;

    /**
     * Every status other than Done and Error counts as in progress, including Queued.
     */
    fun isInProgress(): Boolean = this != Done && this != Error

    /**
     * Compares against the constant names. For example, "analyzing" gives Analyzing and
     * "GATHERINGREVIEWS" gives GatheringReviews.
     */
    companion object {
        /** Case-insensitive; null for an unknown status. */
        fun from(raw: String): ResearchStatus? = entries.firstOrNull { it.name.equals(raw, ignoreCase = true) }
    }
}

/**
 * Only the total page count is read from the pagination block.
 */
@Serializable
data class Pagination(val totalPages: Int)

/**
 * pagination is optional, so a page without it decodes with null.
 */
@Serializable
data class Page<T>(val data: List<T>, val pagination: Pagination? = null)

/**
 * The JSON field "status" is kept raw here. The typed value is derived below.
 */
@Serializable
data class ResearchListItem(
    val id: String,
    val placeId: String,
    val queryName: String,
    val queryCountry: String? = null,
    val queryCity: String? = null,
    @SerialName("status") val rawStatus: String? = null,
    val aiScore: Double? = null,
    val isFavorite: Boolean = false,
    val createdAt: String? = null,
) {
    /**
     * A null or unrecognised raw status becomes Queued, so a list item never lacks a status.
     */
    val status: ResearchStatus get() = rawStatus?.let(ResearchStatus::from) ?: ResearchStatus.Queued
    /**
     * City comes before country, joined as in addressOf.
     */
    val address: String get() = addressOf(queryCity, queryCountry)
}

/**
 * Only platformName is required. A missing link or score decodes as null.
 */
@Serializable
data class PlatformSummary(val platformName: String, val platformLink: String? = null, val platformScore: Double? = null)

/**
 * A missing review decodes as an empty string, not null.
 */
@Serializable
data class CriteriaAnalysis(val criteriaId: String, val criteriaScore: Double? = null, val criteriaReview: String = "")

/**
 * Nearly every field has a default, so a research still queued can decode before its AI fields
 * exist.
 */
@Serializable
data class ResearchDetails(
    val id: String,
    val searchId: String? = null,
    val placeId: String,
    val queryName: String,
    val queryCountry: String? = null,
    val queryCity: String? = null,
    @SerialName("status") val rawStatus: String? = null,
    val statusDate: String? = null,
    val isFavorite: Boolean = false,
    val isWithoutReviews: Boolean = false,
    val forCompare: Boolean? = null,
    val aiScore: Double? = null,
    val aiOneLineSuggestion: String? = null,
    val aiShortReview: String? = null,
    val aiReview: String? = null,
    val criteria: List<Criterion> = emptyList(),
    val platforms: List<PlatformSummary> = emptyList(),
    val criteriaDetailedAnalysis: List<CriteriaAnalysis>? = null,
) {
    /**
     * Falls back to Queued in the same way as ResearchListItem.
     */
    val status: ResearchStatus get() = rawStatus?.let(ResearchStatus::from) ?: ResearchStatus.Queued
    /**
     * Uses queryCity and queryCountry in that order.
     */
    val address: String get() = addressOf(queryCity, queryCountry)

    /** One chip per platform name, each with a score. */
    val renderablePlatforms: List<PlatformSummary>
        get() = platforms.filter { it.platformName.isNotBlank() && it.platformScore != null }.distinctBy { it.platformName }

    /** Best-scored criteria first. */
    val sortedCriteriaAnalysis: List<CriteriaAnalysis>
        get() = criteriaDetailedAnalysis.orEmpty().sortedByDescending { it.criteriaScore ?: 0.0 }
}

/**
 * apiValue, not the constant name, is what the list request sends as sortBy.
 */
enum class ResearchSort(val apiValue: String) {
    /**
     * NewestFirst is the default that hasSheetFilters compares against.
     */
    NewestFirst("newest"), OldestFirst("oldest"), BestFirst("best"), WorstFirst("worst"),
}

/**
 * Local filter state only. It is not serializable and is sent field by field as query values.
 */
data class ResearchFilters(
    val sort: ResearchSort = ResearchSort.NewestFirst,
    val favoritesOnly: Boolean = false,
    val topOnly: Boolean = false,
    val search: String = "",
) {
    /** What the filter sheet sets: a sort other than the default, or top only. */
    val hasSheetFilters: Boolean get() = sort != ResearchSort.NewestFirst || topOnly

    /**
     * For example, favourites only with the default sort makes this true while hasSheetFilters
     * stays false. A search of "  " counts as not applied.
     */
    val areApplied: Boolean get() = hasSheetFilters || favoritesOnly || search.isNotBlank()
}

/**
 * Carries only the id of the research or compare just started.
 */
@Serializable
data class StartedEntity(val id: String)

/**
 * Serves both the compare check and the search-link request.
 */
@Serializable
data class SearchIdsRequest(val searchIds: List<String>)

/**
 * One search id plus the ids of the criteria to analyse.
 */
@Serializable
data class StartResearchRequest(val searchId: String, val criteriaIds: List<String>)

/**
 * Several search ids share one list of criteria ids.
 */
@Serializable
data class StartCompareRequest(val searchIds: List<String>, val criteriaIds: List<String>)

/**
 * The single flag the favourite PUT sends.
 */
@Serializable
data class ChangeFavoriteRequest(val isFavorite: Boolean)

/**
 * The referral code to claim.
 */
@Serializable
data class ClaimReferralRequest(val code: String)

/* ---------------- Compare ---------------- */

enum class CompareStatus {
    /**
     * Created is the fallback for a missing or unknown status.
     */
    Created, InProgress, Summarizing, Done, Error;

    /**
     * Same rule as ResearchStatus: only Done and Error are finished.
     */
    fun isInProgress(): Boolean = this != Done && this != Error

    /**
     * Matches constant names ignoring case, and returns null for anything else.
     */
    companion object {
        /** Case-insensitive; null for an unknown status. */
        fun from(raw: String): CompareStatus? = entries.firstOrNull { it.name.equals(raw, ignoreCase = true) }
    }
}

/**
 * A list entry embeds the compared researches as list items, not full details.
 */
@Serializable
data class CompareListItem(
    val id: String,
    @SerialName("status") val rawStatus: String? = null,
    val createdAt: String? = null,
    val winnerResearchId: String? = null,
    val researches: List<ResearchListItem> = emptyList(),
) {
    /**
     * A null or unrecognised raw status becomes Created.
     */
    val status: CompareStatus get() = rawStatus?.let(CompareStatus::from) ?: CompareStatus.Created

    /** Best-scored hotels first. */
    val sortedResearches: List<ResearchListItem> get() = researches.sortedByDescending { it.aiScore ?: 0.0 }
}

@Serializable
data class CompareDetails(
    val id: String,
    @SerialName("status") val rawStatus: String? = null,
    val researches: List<ResearchDetails> = emptyList(),
    val criteria: List<Criterion> = emptyList(),
    val winner: String? = null,
    val winnerResearchId: String? = null,
    val summary: String? = null,
    val errorReason: String? = null,
) {
    /**
     * Falls back to Created, the same as the list item.
     */
    val status: CompareStatus get() = rawStatus?.let(CompareStatus::from) ?: CompareStatus.Created

    /** Best-scored hotels first. */
    val sortedResearches: List<ResearchDetails> get() = researches.sortedByDescending { it.aiScore ?: 0.0 }
}

/**
 * apiValue is the sortBy value. Compares offer only the two date orders.
 */
enum class CompareSort(val apiValue: String) { NewestFirst("newest"), OldestFirst("oldest") }

/**
 * search defaults to "", which the compares request always sends because its parameter is not
 * nullable.
 */
data class CompareFilters(val sort: CompareSort = CompareSort.NewestFirst, val search: String = "")

/**
 * A missing value decodes as 0.
 */
@Serializable
data class CompareQuota(val consumingQuota: Int = 0)

/* ---------------- Chat, AI reports, sharing ---------------- */

enum class ChatKind { Research, Compare }

/**
 * isUser tells the user's messages apart from replies.
 */
@Serializable
data class ChatMessage(val id: String, val content: String, val isUser: Boolean)

/**
 * A chat with no messages yet decodes with an empty list.
 */
@Serializable
data class Chat(val chatId: String, val messages: List<ChatMessage> = emptyList())

/**
 * The text of one outgoing chat message.
 */
@Serializable
data class ChatSendRequest(val text: String)

/**
 * Encoded by constant name in the report body.
 */
@Serializable
enum class AIReportEntityType { Research, Compare }

/**
 * The reason is required in every AIReportRequest.
 */
@Serializable
enum class AIReportReason { Inaccurate, Offensive, Other }

/** The AI content a report is about: a report, or one reply in its chat. */
data class AIReportTarget(
    val entityType: AIReportEntityType,
    val entityId: String,
    val chatId: String? = null,
    val aiMessageId: String? = null,
    val aiSnippet: String? = null,
) {
    /**
     * Built from the enum name, the entity id and the message id or "". For example, Research,
     * "r1" and no message give "Research-r1-".
     */
    val key: String get() = "$entityType-$entityId-${aiMessageId.orEmpty()}"
}

/**
 * The same fields as AIReportTarget, plus the required reason and an optional comment.
 */
@Serializable
data class AIReportRequest(
    val entityType: AIReportEntityType,
    val entityId: String,
    val chatId: String? = null,
    val aiMessageId: String? = null,
    val aiSnippet: String? = null,
    val reason: AIReportReason,
    val comment: String? = null,
)

/**
 * Tells the public-link request which kind of report to share.
 */
@Serializable
enum class PublicReportKind { Research, Compare }

/* ---------------- Store ---------------- */

@Serializable
data class WebPrice(val amount: Double)

/**
 * prices defaults to an empty map when the server sends none.
 */
@Serializable
data class WebProduct(val id: String, val reviewsCount: Int, val prices: Map<String, WebPrice> = emptyMap())

/** What a store offer sells: a research package ("product") or a plan ("plan"). */
data class StoreCatalogItem(
    val id: String,
    val kind: String,
    val addReviewsCount: Int? = null,
    val featured: Boolean = false,
    val planStableId: String? = null,
)
