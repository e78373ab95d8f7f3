/*
 * Renders the store screen body from a StoreUiState: status alerts, an optional currency switch,
 * one of four catalog states, then restore, terms and privacy rows and a footnote. A loaded
 * catalog is split in two. Plans go to a segmented panel that shows a single selected plan card.
 * Packages go to a grid of tappable tiles in one or two columns. Every buy control reports its
 * StoreOffer through onBuy and is disabled while state.isBusy. A spinner appears only for the
 * offer whose id equals state.purchasingId. StoreLimitReachedCard and StoreChatPaywall are
 * separate public panels that read no store state and only forward an onBuy click.
 */
package app.meldarix.feature.store

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoAwesome
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Wallet
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonColors
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.meldarix.R
import app.meldarix.core.billing.StoreCurrency
import app.meldarix.core.util.SUPPORT_EMAIL
import app.meldarix.core.util.openUrl
import app.meldarix.core.util.privacyUrl
import app.meldarix.core.util.sendEmail
import app.meldarix.core.util.termsUrl
import app.meldarix.data.model.BasePlan
import app.meldarix.feature.settings.RowTrailing
import app.meldarix.feature.settings.SettingsGroup
import app.meldarix.feature.settings.SettingsRow
import app.meldarix.ui.components.AlertKind
import app.meldarix.ui.components.SectionTitle
import app.meldarix.ui.components.SkAlertBox
import app.meldarix.ui.components.SkButton
import app.meldarix.ui.components.SkButtonVariant
import app.meldarix.ui.components.SkCard
import app.meldarix.ui.theme.SkRadius
import app.meldarix.ui.theme.SkSpacing
import app.meldarix.ui.theme.SkTheme

/** Unwraps a context down to its host [Activity], or null when there is none. */
fun Context.findActivity(): Activity? {
    // Walks the baseContext chain, checking each ContextWrapper layer for an Activity before
    // unwrapping it. The first non-wrapper context ends the loop with null.
    var ctx = this
    while (ctx is ContextWrapper) {
        if (ctx is Activity) return ctx
        ctx = ctx.baseContext
    }
    return null
}

/**
 * Stateless: every change goes back out through the callbacks. The three alerts are independent,
 * so several can stack at once, in the order error, pending, web payment.
 */
@Composable
fun StoreSections(
    state: StoreUiState,
    onBuy: (StoreOffer) -> Unit,
    onRestore: () -> Unit,
    onRetry: () -> Unit,
    onSelectCurrency: (StoreCurrency) -> Unit,
) {
    // Read once here so the support, terms and privacy actions below can all receive it.
    val context = LocalContext.current
    Column(verticalArrangement = Arrangement.spacedBy(SkSpacing.Xs)) {
        // state.error holds a string resource id; null shows no error alert.
        state.error?.let {
            SkAlertBox(
                text = stringResource(it),
                kind = AlertKind.Danger,
                modifier = Modifier.padding(top = SkSpacing.M),
            )
        }
        // Pending and awaiting-web-payment are separate flags, so both info alerts can show
        // together.
        if (state.isPending) {
            SkAlertBox(
                text = stringResource(R.string.store_purchase_pending),
                kind = AlertKind.Info,
                modifier = Modifier.padding(top = SkSpacing.M),
            )
        }
        if (state.isAwaitingWebPayment) {
            SkAlertBox(
                text = stringResource(R.string.store_web_payment_opened),
                kind = AlertKind.Info,
                modifier = Modifier.padding(top = SkSpacing.M),
            )
        }

        // Shown only when more than one currency is offered.
        val activeCurrency = state.currency
        // The currency is copied into a local so the non-null smart cast holds for the call below.
        // With a null currency the switch stays hidden even when several currencies are listed.
        if (state.currencies.size > 1 && activeCurrency != null) {
            StoreCurrencySwitch(
                currencies = state.currencies,
                selected = activeCurrency,
                enabled = !state.isBusy,
                onSelect = onSelectCurrency,
            )
        }

        // Binding catalog in the when subject lets the Failed and Loaded branches read their
        // payloads through smart casts. Every non-loaded state, and the empty Loaded state, reuses
        // the same section title.
        when (val catalog = state.catalog) {
            CatalogState.Loading -> {
                SectionTitle(stringResource(R.string.store_get_researches))
                SkCard {
                    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(modifier = Modifier.size(28.dp), color = SkTheme.colors.primary)
                    }
                }
            }
            is CatalogState.Failed -> {
                SectionTitle(stringResource(R.string.store_get_researches))
                SkCard {
                    SkAlertBox(
                        text = stringResource(catalog.message),
                        kind = AlertKind.Danger,
                    )
                    // Separates the danger alert from the compact retry button inside the same
                    // card.
                    Spacer(Modifier.height(SkSpacing.M))
                    SkButton(
                        text = stringResource(R.string.retry),
                        onClick = onRetry,
                        variant = SkButtonVariant.Secondary,
                        compact = true,
                    )
                }
            }
            CatalogState.RegionUnavailable -> {
                SectionTitle(stringResource(R.string.store_get_researches))
                SkCard {
                    // The store is not available in this region; offer a support e-mail instead.
                    val subject = stringResource(R.string.store_region_support_subject)
                    Text(
                        text = stringResource(R.string.store_region_unavailable),
                        color = SkTheme.colors.textSecondary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Spacer(Modifier.height(SkSpacing.M))
                    val supportLabel = stringResource(R.string.store_contact_support)
                    // Keyed on context and subject, so the same lambda instance is kept across
                    // recompositions until either value changes, instead of a new onClick on every
                    // pass.
                    val onSupport: () -> Unit = remember(context, subject) {
                        {
                            context.sendEmail(SUPPORT_EMAIL, subject)
                        }
                    }
                    SkButton(
                        text = supportLabel,
                        onClick = onSupport,
                        variant = SkButtonVariant.Secondary,
                        compact = true,
                    )
                }
            }
            is CatalogState.Loaded -> {
                // An empty catalog gets a single placeholder card. Otherwise plans and packages
                // each render only when their own list is non-empty, so a catalog with packages
                // alone shows no plans header.
                if (catalog.catalog.isEmpty) {
                    SectionTitle(stringResource(R.string.store_get_researches))
                    SkCard {
                        Text(
                            text = stringResource(R.string.store_unavailable),
                            color = SkTheme.colors.textSecondary,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                } else {
                    // This guard keeps the list handed to StorePlansPanel non-empty, which its
                    // fallback to plans.first() requires.
                    if (catalog.catalog.plans.isNotEmpty()) {
                        StoreSectionHeader(R.string.store_plans_title, R.string.store_plans_subtitle)
                        StorePlansPanel(
                            plans = catalog.catalog.plans,
                            state = state,
                            onBuy = onBuy,
                        )
                    }
                    if (catalog.catalog.packages.isNotEmpty()) {
                        StoreSectionHeader(R.string.store_packages_title, R.string.store_packages_subtitle)
                        StorePackagesGrid(
                            packages = catalog.catalog.packages,
                            featuredId = catalog.catalog.featuredPackageId,
                            state = state,
                            onBuy = onBuy,
                        )
                    }
                }
            }
        }

        // The restore row appears only when the store supports it. Its click handler is removed
        // while any operation is busy, and isRestoring alone drives its spinner.
        Spacer(Modifier.height(SkSpacing.L))
        SettingsGroup(null) {
            if (state.supportsRestore) {
                SettingsRow(
                    title = stringResource(R.string.store_restore),
                    trailing = RowTrailing.None,
                    onClick = if (state.isBusy) null else onRestore,
                    loading = state.isRestoring,
                )
            }
            SettingsRow(
                title = stringResource(R.string.terms_of_use),
                trailing = RowTrailing.External,
                onClick = { context.openUrl(termsUrl()) },
            )
            // Terms and privacy rows are always present, whatever the catalog state; only this
            // last row of the group turns off its divider.
            SettingsRow(
                title = stringResource(R.string.privacy_policy),
                trailing = RowTrailing.External,
                onClick = { context.openUrl(privacyUrl()) },
                showDivider = false,
            )
        }

        // The footnote depends only on whether any currency is listed. An empty list picks
        // store_footnote; any entry picks store_footnote_web, even a single currency that hides
        // the switch.
        Text(
            text = stringResource(
                if (state.currencies.isEmpty()) R.string.store_footnote else R.string.store_footnote_web,
            ),
            color = SkTheme.colors.textSecondary,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.padding(horizontal = SkSpacing.L, vertical = SkSpacing.S),
        )
    }
}

/** Segmented currency switch above the catalog. */
@Composable
private fun StoreCurrencySwitch(
    currencies: List<StoreCurrency>,
    selected: StoreCurrency,
    enabled: Boolean,
    onSelect: (StoreCurrency) -> Unit,
) {
    // The whole switch is disabled while the store is busy. Segments are marked active by equality
    // with selected, so none looks active if selected is absent from currencies.
    Column(modifier = Modifier.padding(top = SkSpacing.L)) {
        Text(
            text = stringResource(R.string.store_currency),
            color = SkTheme.colors.textSecondary,
            style = MaterialTheme.typography.titleSmall,
            modifier = Modifier.padding(start = SkSpacing.L, end = SkSpacing.L, bottom = SkSpacing.S),
        )
        SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
            // itemShape(index, size) rounds only the outer corners, so three currencies give
            // left-rounded, square and right-rounded segments. The empty icon lambda replaces the
            // default check mark that an active segment would otherwise show.
            currencies.forEachIndexed { index, currency ->
                SegmentedButton(
                    selected = currency == selected,
                    onClick = { onSelect(currency) },
                    shape = SegmentedButtonDefaults.itemShape(index, currencies.size),
                    enabled = enabled,
                    colors = storeSegmentedColors(),
                    icon = {},
                    label = { Text("${currency.symbol}  ${currency.code}", maxLines = 1) },
                )
            }
        }
    }
}

/**
 * Shared by the currency and plan switches. The active fill is the primary color at 12% alpha.
 * Both states use the card border, so only fill and text color mark the selection.
 */
@Composable
private fun storeSegmentedColors(): SegmentedButtonColors = SegmentedButtonDefaults.colors(
    activeContainerColor = SkTheme.colors.primary.copy(alpha = 0.12f),
    activeContentColor = SkTheme.colors.primary,
    activeBorderColor = SkTheme.colors.cardBorder,
    inactiveContainerColor = SkTheme.colors.card,
    inactiveContentColor = SkTheme.colors.textPrimary,
    inactiveBorderColor = SkTheme.colors.cardBorder,
)

/**
 * title and subtitle are string resource ids, resolved here into a small-title line over a
 * body-small line.
 */
@Composable
private fun StoreSectionHeader(title: Int, subtitle: Int) {
    Column(
        modifier = Modifier.padding(
            start = SkSpacing.L,
            end = SkSpacing.L,
            top = SkSpacing.L,
            bottom = SkSpacing.S,
        ),
    ) {
        Text(
            text = stringResource(title),
            color = SkTheme.colors.textSecondary,
            style = MaterialTheme.typography.titleSmall,
        )
        Text(
            text = stringResource(subtitle),
            color = SkTheme.colors.textSecondary,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

@Composable
private fun StorePlansPanel(
    plans: List<StoreOffer>,
    state: StoreUiState,
    onBuy: (StoreOffer) -> Unit,
) {
    // Only the chosen id is kept, in rememberSaveable, so it survives configuration changes. A
    // null id, or one no longer in plans, falls back to the first plan. For example, a saved id
    // "b" with plans [a, c] shows a. plans must be non-empty, or first() throws.
    var selectedId by rememberSaveable { mutableStateOf<String?>(null) }
    val selectedOffer = plans.firstOrNull { it.id == selectedId } ?: plans.first()

    Column(verticalArrangement = Arrangement.spacedBy(SkSpacing.M)) {
        // A single plan gets no switch, only its card.
        if (plans.size > 1) {
            SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
                plans.forEachIndexed { index, offer ->
                    SegmentedButton(
                        selected = offer.id == selectedOffer.id,
                        onClick = { selectedId = offer.id },
                        shape = SegmentedButtonDefaults.itemShape(index, plans.size),
                        colors = storeSegmentedColors(),
                        icon = {},
                        label = {
                            Text(
                                text = planTitle(offer.item.planStableId.orEmpty()),
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                            )
                        },
                    )
                }
            }
        }
        // isPurchasing compares against the selected offer only. A purchase running for another
        // plan shows no spinner here, but still disables this button through isBusy.
        StorePlanCard(
            offer = selectedOffer,
            isPurchasing = state.purchasingId == selectedOffer.id,
            isDisabled = state.isBusy,
            onBuy = { onBuy(selectedOffer) },
        )
    }
}

@Composable
private fun StorePlanCard(
    offer: StoreOffer,
    isPurchasing: Boolean,
    isDisabled: Boolean,
    onBuy: () -> Unit,
) {
    val colors = SkTheme.colors
    val planStableId = offer.item.planStableId.orEmpty()
    // The title is resolved once and reused for the heading and for the accessibility label, which
    // adds the display price.
    val title = planTitle(planStableId)
    val accessibilityLabel = stringResource(R.string.store_buy_accessibility, title, offer.displayPrice)

    SkCard {
        Text(
            text = title,
            color = colors.textPrimary,
            style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold),
        )
        // When planDescription returns null, both the description and its spacer are skipped.
        planDescription(planStableId)?.let { body ->
            Spacer(Modifier.height(SkSpacing.Xs))
            Text(
                text = body,
                color = colors.textSecondary,
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        // The highlights and the feature list need offer.plan. Without one, the card shows only
        // title, description, buy button and the no-renewal note.
        offer.plan?.let { plan ->
            Spacer(Modifier.height(SkSpacing.L))
            // IntrinsicSize.Min height, combined with fillMaxHeight inside each Highlight, makes
            // both boxes as tall as the taller one when a label wraps.
            Row(
                modifier = Modifier.height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(SkSpacing.S),
            ) {
                Highlight(
                    label = stringResource(R.string.store_plan_access_label),
                    value = pluralStringResource(R.plurals.store_plan_days, plan.durationDays, plan.durationDays),
                    modifier = Modifier.weight(1f),
                )
                Highlight(
                    label = stringResource(R.string.store_plan_included_label),
                    value = pluralStringResource(R.plurals.store_research_count, plan.researchAmount, plan.researchAmount),
                    modifier = Modifier.weight(1f),
                )
            }

            Spacer(Modifier.height(SkSpacing.L))
            PlanFeatures(plan)
        }

        Spacer(Modifier.height(SkSpacing.L))
        // The semantics contentDescription replaces the visible "buy for price" text for screen
        // readers with a label that also names the plan.
        SkButton(
            text = stringResource(R.string.store_buy_for, offer.displayPrice),
            onClick = onBuy,
            enabled = !isDisabled,
            loading = isPurchasing,
            modifier = Modifier.semantics {
                contentDescription = accessibilityLabel
            },
        )
        // Also disabled as a whole while busy, the button is followed by a centred, full-width
        // note about no automatic renewal.
        Spacer(Modifier.height(SkSpacing.S))
        Text(
            text = stringResource(R.string.store_plan_no_auto_renew),
            color = colors.textSecondary,
            style = MaterialTheme.typography.bodySmall,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

@Composable
private fun Highlight(label: String, value: String, modifier: Modifier = Modifier) {
    // fillMaxHeight makes the box fill the row's intrinsic height, and mergeDescendants makes
    // label and value read as one accessibility node.
    Column(
        modifier = modifier
            .fillMaxHeight()
            .background(SkTheme.colors.background, RoundedCornerShape(SkRadius.Field))
            .padding(SkSpacing.M)
            .semantics(mergeDescendants = true) {},
    ) {
        Text(
            text = label,
            color = SkTheme.colors.textSecondary,
            style = MaterialTheme.typography.bodySmall,
        )
        Text(
            text = value,
            color = SkTheme.colors.textPrimary,
            style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

@Composable
private fun PlanFeatures(plan: BasePlan) {
    // The compare and nearby limits are always marked included. A null nearbyLimit means unlimited
    // and selects the unlimited string instead of a count. The last three rows take their included
    // flag straight from the plan's booleans.
    Column(verticalArrangement = Arrangement.spacedBy(SkSpacing.S)) {
        Feature(
            text = pluralStringResource(R.plurals.store_plan_compare_limit, plan.compareLimit, plan.compareLimit),
            included = true,
        )
        Feature(
            text = plan.nearbyLimit?.let {
                pluralStringResource(R.plurals.store_plan_nearby_limit, it, it)
            } ?: stringResource(R.string.store_plan_nearby_unlimited),
            included = true,
        )
        Feature(stringResource(R.string.store_plan_research_chats), plan.researchChats)
        Feature(stringResource(R.string.store_plan_compare_chats), plan.compareChats)
        Feature(stringResource(R.string.store_plan_google_rating), plan.displayRating)
    }
}

@Composable
private fun Feature(text: String, included: Boolean) {
    val colors = SkTheme.colors
    // A feature that is not included gets a wrapped accessibility label, a cross icon and tertiary
    // colors.
    val accessibilityLabel = if (included) {
        text
    } else {
        stringResource(R.string.store_feature_not_included, text)
    }
    // clearAndSetSemantics drops the icon and text nodes, so a screen reader reads only
    // accessibilityLabel for the row.
    Row(
        modifier = Modifier.clearAndSetSemantics {
            contentDescription = accessibilityLabel
        },
        verticalAlignment = Alignment.Top,
    ) {
        Icon(
            imageVector = if (included) Icons.Outlined.Check else Icons.Outlined.Close,
            contentDescription = null,
            tint = if (included) colors.primary else colors.textTertiary,
            modifier = Modifier.padding(top = 1.dp).size(18.dp),
        )
        Spacer(Modifier.width(SkSpacing.S))
        Text(
            text = text,
            color = if (included) colors.textPrimary else colors.textTertiary,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

@Composable
private fun StorePackagesGrid(
    packages: List<StoreOffer>,
    featuredId: String?,
    state: StoreUiState,
    onBuy: (StoreOffer) -> Unit,
) {
    // At large font scale fall back to a single column.
    val density = LocalDensity.current
    // At fontScale 1.5 the grid has two columns; at 1.6 or above it has one.
    val columns = if (density.fontScale >= 1.6f) 1 else 2

    // When any package is featured, the grid gets 10.dp of extra top padding to make room for the
    // badge, which sticks 9.dp above its tile.
    Column(
        modifier = Modifier.padding(top = if (featuredId != null) 10.dp else 0.dp),
        verticalArrangement = Arrangement.spacedBy(SkSpacing.L),
    ) {
        // chunked splits packages into rows of up to columns items, e.g. five packages with two
        // columns give rows of 2, 2 and 1.
        packages.chunked(columns).forEach { rowItems ->
            Row(horizontalArrangement = Arrangement.spacedBy(SkSpacing.M), modifier = Modifier.height(IntrinsicSize.Min)) {
                // reservesBadgeSpace is true for every tile once any package is featured, so text
                // in all tiles starts at the same height, badge or not.
                rowItems.forEach { offer ->
                    StorePackageTile(
                        offer = offer,
                        isFeatured = offer.id == featuredId,
                        reservesBadgeSpace = featuredId != null,
                        isPurchasing = state.purchasingId == offer.id,
                        isDisabled = state.isBusy,
                        onBuy = { onBuy(offer) },
                        modifier = Modifier.weight(1f).fillMaxHeight(),
                    )
                }
                // Pad a short last row so each tile keeps the column width.
                repeat(columns - rowItems.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

@Composable
private fun StorePackageTile(
    offer: StoreOffer,
    isFeatured: Boolean,
    reservesBadgeSpace: Boolean,
    isPurchasing: Boolean,
    isDisabled: Boolean,
    onBuy: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = SkTheme.colors
    // A null addReviewsCount is shown as a count of zero, both for the plural form and the printed
    // number.
    val researchLabel = pluralStringResource(
        R.plurals.store_research_count,
        offer.item.addReviewsCount ?: 0,
        offer.item.addReviewsCount ?: 0,
    )
    // pricePerResearch is optional. When it is null, the tile has no per-research line and the
    // accessibility label has no such part.
    val perResearchLabel = offer.pricePerResearch?.let { stringResource(R.string.store_price_per_research, it) }
    val featuredLabel = stringResource(R.string.store_featured)
    // listOfNotNull drops a missing per-research line and, on non-featured tiles, the featured
    // label. The rest is joined with commas, e.g. buy label, per-research price, featured.
    val accessibilityLabel = listOfNotNull(
        stringResource(R.string.store_buy_accessibility, researchLabel, offer.displayPrice),
        perResearchLabel,
        featuredLabel.takeIf { isFeatured },
    ).joinToString(", ")

    // The featured tile gets a 2.dp primary-colored border; the others get a 1.dp card border.
    val shape = RoundedCornerShape(SkRadius.Card)
    val borderWidth = if (isFeatured) 2.dp else 1.dp
    val borderColor = if (isFeatured) colors.primary else colors.cardBorder

    // While busy, every tile except the one being purchased fades to half opacity. The purchasing
    // tile stays fully opaque, although its Surface is still disabled.
    Box(
        modifier = modifier.alpha(if (isDisabled && !isPurchasing) 0.5f else 1f),
    ) {
        // The whole tile is the click target. clearAndSetSemantics replaces its inner texts with
        // the single combined label and gives it the button role; it also clears the Surface's own
        // click action, so the tile sets it again.
        Surface(
            onClick = onBuy,
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .clearAndSetSemantics {
                    contentDescription = accessibilityLabel
                    role = Role.Button
                    if (isDisabled) disabled() else onClick { onBuy(); true }
                },
            enabled = !isDisabled,
            shape = shape,
            color = colors.card,
            border = BorderStroke(borderWidth, borderColor),
        ) {
            // heightIn gives tiles a 132.dp floor; the weighted spacer below then pushes the price
            // box to the bottom of taller tiles.
            Column(
                modifier = Modifier
                    .heightIn(min = 132.dp)
                    .padding(SkSpacing.L)
                    .padding(top = if (reservesBadgeSpace) 10.dp else 0.dp),
            ) {
                Text(
                    text = researchLabel,
                    color = colors.textPrimary,
                    style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold),
                    maxLines = 2,
                )
                perResearchLabel?.let {
                    Spacer(Modifier.height(SkSpacing.Xs))
                    Text(
                        text = it,
                        color = colors.textSecondary,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The weight absorbs any extra height, while heightIn keeps at least SkSpacing.M
                // between the text and the price box when there is none to spare.
                Spacer(Modifier.weight(1f).heightIn(min = SkSpacing.M))
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 40.dp)
                        .background(
                            if (isFeatured) colors.primaryFill else colors.primary.copy(alpha = 0.12f),
                            RoundedCornerShape(SkRadius.Button),
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // The featured tile uses a filled price box with on-primary content; the
                    // others use a tinted box with primary content.
                    val contentColor = if (isFeatured) colors.onPrimary else colors.primary
                    // The spinner replaces the price in place, so the box keeps its 40.dp minimum
                    // height and the tile does not resize.
                    if (isPurchasing) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(20.dp),
                            color = contentColor,
                            strokeWidth = 2.dp,
                        )
                    } else {
                        Text(
                            text = offer.displayPrice,
                            color = contentColor,
                            style = MaterialTheme.typography.labelLarge.copy(
                                fontSize = 16.sp,
                                fontWeight = FontWeight.SemiBold,
                            ),
                        )
                    }
                }
            }
        }

        // The badge is drawn after the Surface in the same Box, so it sits on top. The -9.dp
        // offset pulls it up across the tile's top border.
        if (isFeatured) {
            Text(
                text = featuredLabel,
                color = colors.onPrimary,
                style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.SemiBold),
                maxLines = 1,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .offset(y = (-9).dp)
                    .background(colors.primaryFill, CircleShape)
                    .padding(horizontal = SkSpacing.S, vertical = 3.dp),
            )
        }
    }
}

/**
 * Card shown when the research limit is reached, with a button to get more researches.
 *
 * [requiredCount], when given, adds a line with the number of researches required.
 */
@Composable
fun StoreLimitReachedCard(onBuy: () -> Unit, requiredCount: Int? = null) {
    // Both texts and the lock icon sit in one row whose semantics merge descendants. The icon has
    // no description, so only the title, the optional count and the hint are read.
    val colors = SkTheme.colors
    SkCard {
        Row(
            verticalAlignment = Alignment.Top,
            modifier = Modifier.semantics(mergeDescendants = true) {},
        ) {
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .background(colors.primary.copy(alpha = 0.12f), RoundedCornerShape(SkRadius.Field)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Outlined.Lock,
                    contentDescription = null,
                    tint = colors.primary,
                    modifier = Modifier.size(22.dp),
                )
            }
            Spacer(Modifier.width(SkSpacing.M))
            Column(verticalArrangement = Arrangement.spacedBy(SkSpacing.Xs)) {
                Text(
                    text = stringResource(R.string.research_limit_reached),
                    color = colors.textPrimary,
                    style = MaterialTheme.typography.titleSmall,
                )
                // requiredCount is formatted into researches_required; null omits that line.
                requiredCount?.let {
                    Text(
                        text = stringResource(R.string.researches_required, it),
                        color = colors.textSecondary,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                Text(
                    text = stringResource(R.string.store_limit_hint),
                    color = colors.textSecondary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        Spacer(Modifier.height(SkSpacing.L))
        SkButton(
            text = stringResource(R.string.store_get_researches),
            onClick = onBuy,
            leadingIcon = Icons.Outlined.Wallet,
        )
    }
}

/** Paywall panel shown in place of a chat that requires an access plan. */
@Composable
fun StoreChatPaywall(
    message: String,
    onBuy: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller-supplied message appears under the fixed title. Content is centred, and the
    // button is passed fullWidth = false.
    val colors = SkTheme.colors
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(SkSpacing.Xl),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(64.dp)
                .background(colors.primary.copy(alpha = 0.12f), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Outlined.AutoAwesome,
                contentDescription = null,
                tint = colors.primary,
                modifier = Modifier.size(30.dp),
            )
        }
        Spacer(Modifier.height(SkSpacing.L))
        Text(
            text = stringResource(R.string.access_plan_required),
            color = colors.textPrimary,
            style = MaterialTheme.typography.titleLarge,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(SkSpacing.S))
        Text(
            text = message,
            color = colors.textSecondary,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(SkSpacing.L))
        SkButton(
            text = stringResource(R.string.store_buy_plan),
            onClick = onBuy,
            leadingIcon = Icons.Outlined.Wallet,
            fullWidth = false,
        )
    }
}
