/*
 * Builds one scrolling screen that shows the account's research balance, its active and expired
 * plans, the store offers and a referral card. UsageScreen takes a UsageViewModel and a
 * StoreViewModel from the app container and collects their state only while the lifecycle is
 * started. It shows a loading state until the profile is non-null. The refresh button reloads both
 * the profile and the store catalog. BalanceCard, ExpiredPlans and PlanUsageRow only render values
 * passed to them and keep nothing but local UI state such as expansion and animation.
 */
package app.meldarix.feature.settings

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ExpandMore
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.meldarix.R
import app.meldarix.core.util.formatDate
import app.meldarix.data.model.ActivePlan
import app.meldarix.di.appContainer
import app.meldarix.feature.referrals.ReferralInviteCard
import app.meldarix.feature.store.StoreSections
import app.meldarix.feature.store.StoreViewModel
import app.meldarix.feature.store.findActivity
import app.meldarix.feature.store.planTitle
import app.meldarix.ui.components.CircleIconButton
import app.meldarix.ui.components.CollectMessages
import app.meldarix.ui.components.LoadingState
import app.meldarix.ui.components.SectionTitle
import app.meldarix.ui.components.SkCard
import app.meldarix.ui.components.TransparentHeaderLayout
import app.meldarix.ui.components.stateArea
import app.meldarix.ui.navigation.LocalBottomBarInset
import app.meldarix.ui.theme.SkRadius
import app.meldarix.ui.theme.SkSpacing
import app.meldarix.ui.theme.SkTheme
import java.time.Instant
import kotlin.math.ceil

@Composable
fun UsageScreen(onBack: () -> Unit) {
    val container = LocalContext.current.appContainer
    // The initializer runs only when the owner has no UsageViewModel yet, so the same instance
    // survives recomposition and configuration changes.
    val model: UsageViewModel = viewModel { UsageViewModel(container.account) }
    // The explicit key stores this StoreViewModel apart from any StoreViewModel kept under another
    // key in the same owner, so its state belongs to this screen.
    val storeModel: StoreViewModel =
        viewModel(key = "store-usage") { StoreViewModel(container.store, container.account) }
    val profile by model.profile.collectAsStateWithLifecycle()
    val refreshing by model.isRefreshing.collectAsStateWithLifecycle()
    val store by storeModel.state.collectAsStateWithLifecycle()
    // The activity is captured here because purchases are started through it in the onBuy callback
    // below.
    val activity = LocalContext.current.findActivity()
    val scroll = rememberScrollState()

    // The two message flows are collected separately, so messages from either model appear while
    // the screen is shown.
    CollectMessages(model.messages.flow)
    CollectMessages(storeModel.messages.flow)

    // Scroll back to the balance once a purchase completes. Comparing against the count
    // observed on entry avoids firing on entry.
    val completedAtEntry = remember { store.completedCount }
    // The effect restarts whenever completedCount changes. For example, if the count is 2 on entry
    // and a purchase raises it to 3, the column scrolls to the top. A count that stays at 2 or
    // drops never scrolls.
    LaunchedEffect(store.completedCount) {
        if (store.completedCount > completedAtEntry) scroll.animateScrollTo(0)
    }

    TransparentHeaderLayout(
        header = {
            DetailTopBar(
                title = stringResource(R.string.usage_title),
                onBack = onBack,
                action = {
                    CircleIconButton(
                        icon = Icons.Outlined.Refresh,
                        contentDescription = stringResource(R.string.refresh_usage),
                        onClick = { model.refresh(); storeModel.loadCatalog() },
                        loading = refreshing,
                    )
                },
            )
        },
    ) { padding ->
        val currentProfile = profile
        // Copying the delegated state into a local value lets Kotlin smart-cast it to non-null in
        // the else branch. Null means the profile has not loaded yet.
        if (currentProfile == null) {
            LoadingState(modifier = Modifier.stateArea(padding))
        } else {
            // Only the layout's top padding is applied, so content starts below the overlaid
            // header. Bottom room comes from the final spacer, so the column can scroll past the
            // bottom bar.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(scroll)
                    .padding(
                        start = SkSpacing.L,
                        top = padding.calculateTopPadding() + SkSpacing.S,
                        end = SkSpacing.L,
                    ),
            ) {
                // The three figures are passed separately as they come from the profile. The card
                // shows them as given and never checks that total equals the sum of the two parts.
                BalanceCard(
                    total = currentProfile.totalResearchRemaining,
                    fromPlans = currentProfile.plansResearchRemaining,
                    fromPackages = currentProfile.packagesResearchRemaining,
                )

                if (currentProfile.activePlans.isNotEmpty()) {
                    SectionTitle(stringResource(R.string.active_plans, currentProfile.activePlans.size))
                    SkCard {
                        val colors = SkTheme.colors
                        // A divider is drawn only before rows after the first, so n plans get n −
                        // 1 dividers and none at the edges.
                        currentProfile.activePlans.forEachIndexed { index, plan ->
                            if (index > 0) {
                                HorizontalDivider(
                                    modifier = Modifier.padding(vertical = SkSpacing.M),
                                    color = colors.cardBorder,
                                )
                            }
                            PlanUsageRow(plan)
                        }
                    }
                }

                // When there are no expired plans, the whole section and its leading spacer are
                // left out.
                if (currentProfile.expiredPlans.isNotEmpty()) {
                    Spacer(Modifier.height(SkSpacing.L))
                    ExpiredPlans(currentProfile.expiredPlans)
                }

                // Store content sits inside this scrolling column, so the scroll-to-top effect
                // above brings the balance back into view after a purchase made here.
                StoreSections(
                    state = store,
                    onBuy = { offer -> storeModel.buy(activity, offer) },
                    onRestore = UsageScreenRestore(storeModel),
                    onRetry = UsageScreenLoadCatalog(storeModel),
                    onSelectCurrency = UsageScreenSelectCurrency(storeModel),
                )

                Spacer(Modifier.height(SkSpacing.L))
                ReferralInviteCard()

                // Adding the bottom-bar inset lets the last card scroll fully above the bar
                // instead of ending behind it.
                Spacer(Modifier.height(SkSpacing.Xl + LocalBottomBarInset.current))
            }
        }
    }
}

@Composable
private fun BalanceCard(total: Int, fromPlans: Int, fromPackages: Int) {
    val colors = SkTheme.colors
    SkCard {
        // Merging descendants makes TalkBack read the label and the number as one node.
        Column(
            modifier = Modifier.semantics(mergeDescendants = true) {},
        ) {
            Text(
                text = stringResource(R.string.balance_remaining),
                color = colors.textSecondary,
                style = MaterialTheme.typography.labelMedium,
            )
            // The content crossfades only when total changes value. Recomposing with the same
            // number does not animate.
            AnimatedContent(
                targetState = total,
                transitionSpec = { fadeIn() togetherWith fadeOut() },
                label = "balance",
            ) { value ->
                Text(
                    text = value.toString(),
                    color = colors.textPrimary,
                    style = MaterialTheme.typography.displaySmall.copy(fontWeight = FontWeight.Bold),
                )
            }
        }
        Spacer(Modifier.height(SkSpacing.L))
        // IntrinsicSize.Min, together with fillMaxHeight in each BalanceSource, makes both tiles
        // as tall as the taller one. This matters when one label wraps to two lines.
        Row(
            modifier = Modifier.height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.spacedBy(SkSpacing.S),
            verticalAlignment = Alignment.Top,
        ) {
            BalanceSource(
                label = stringResource(R.string.from_plans),
                value = fromPlans,
                modifier = Modifier.weight(1f),
            )
            BalanceSource(
                label = stringResource(R.string.from_packages),
                value = fromPackages,
                modifier = Modifier.weight(1f),
            )
        }
    }
}

@Composable
private fun BalanceSource(label: String, value: Int, modifier: Modifier = Modifier) {
    val colors = SkTheme.colors
    Column(
        modifier = modifier
            .fillMaxHeight()
            .background(colors.background, RoundedCornerShape(SkRadius.Field))
            .padding(SkSpacing.M)
            .semantics(mergeDescendants = true) {},
    ) {
        Text(text = label, color = colors.textSecondary, style = MaterialTheme.typography.bodySmall)
        // A value of zero or below is drawn in the tertiary colour so that empty sources look
        // muted.
        Text(
            text = value.toString(),
            color = if (value > 0) colors.textPrimary else colors.textTertiary,
            style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold),
        )
    }
}

@Composable
private fun ExpiredPlans(plans: List<ActivePlan>) {
    // rememberSaveable keeps the expanded state across configuration changes and saved-state
    // restoration. The list starts collapsed.
    var expanded by rememberSaveable { mutableStateOf(false) }
    // At 180° the chevron points up while expanded. The animation goes between 0 and 180 on each
    // toggle.
    val rotation by animateFloatAsState(if (expanded) 180f else 0f, label = "chevron")
    // Zero card padding lets the clickable header row and its ripple reach the card edges. The
    // padding is applied inside the row and the list instead.
    SkCard(contentPadding = PaddingValues(0.dp)) {
        val colors = SkTheme.colors
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { expanded = !expanded }
                .padding(SkSpacing.L),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.expired_plans, plans.size),
                modifier = Modifier.weight(1f),
                color = colors.textSecondary,
                style = MaterialTheme.typography.titleSmall,
            )
            Icon(
                imageVector = Icons.Outlined.ExpandMore,
                contentDescription = null,
                modifier = Modifier.rotate(rotation),
                tint = colors.textTertiary,
            )
        }
        AnimatedVisibility(expanded) {
            Column(
                modifier = Modifier.padding(start = SkSpacing.L, end = SkSpacing.L, bottom = SkSpacing.L),
            ) {
                plans.forEachIndexed { index, plan ->
                    if (index > 0) {
                        HorizontalDivider(
                            modifier = Modifier.padding(vertical = SkSpacing.M),
                            color = colors.cardBorder,
                        )
                    }
                    PlanUsageRow(plan)
                }
            }
        }
    }
}

@Composable
private fun PlanUsageRow(plan: ActivePlan) {
    val colors = SkTheme.colors
    // The value is recomputed only when validUntil changes, and the current time is read at that
    // moment, so the chip does not count down while it stays on screen. For example, 36 hours left
    // gives ceil(1.5) = 2 days, and 2 hours left gives 1 day. A past date still shows at least 1
    // day. A missing or unparseable date gives null.
    val daysLeft = remember(plan.validUntil) {
        plan.validUntil?.let { runCatching { Instant.parse(it) }.getOrNull() }?.let { until ->
            ceil((until.toEpochMilli() - System.currentTimeMillis()) / 86_400_000.0)
                .toInt()
                .coerceAtLeast(1)
        }
    }
    Column(modifier = Modifier.semantics(mergeDescendants = true) {}) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = planTitle(plan.planStableId),
                modifier = Modifier.weight(1f),
                color = if (plan.isExpired) colors.textSecondary else colors.textPrimary,
                style = MaterialTheme.typography.titleMedium,
            )
            // The days-left chip appears only for plans that are not expired and have a parseable
            // date. Otherwise the title takes the whole row.
            if (!plan.isExpired && daysLeft != null) {
                Text(
                    text = pluralStringResource(R.plurals.billing_days_left, daysLeft, daysLeft),
                    modifier = Modifier
                        .background(colors.primary.copy(alpha = 0.12f), CircleShape)
                        .padding(horizontal = SkSpacing.S, vertical = 3.dp),
                    color = colors.primary,
                    style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.SemiBold),
                )
            }
        }
        Spacer(Modifier.height(SkSpacing.S))
        LinearProgressIndicator(
            progress = { plan.remainingFraction },
            modifier = Modifier.fillMaxWidth(),
            color = if (plan.isExpired) colors.textTertiary else colors.primary,
            trackColor = colors.ringTrack,
        )
        Spacer(Modifier.height(SkSpacing.S))
        Row {
            // The text shows the plan's remaining research against the plan's full research
            // amount.
            Text(
                text = stringResource(
                    R.string.billing_plan_remaining,
                    plan.researchRemaining,
                    plan.plan.researchAmount,
                ),
                modifier = Modifier.weight(1f),
                color = colors.textSecondary,
                style = MaterialTheme.typography.bodySmall,
            )
            // When formatDate returns null, the date text is left out entirely. Otherwise the
            // string shown depends on whether the plan has expired.
            formatDate(plan.validUntil)?.let { date ->
                Text(
                    text = stringResource(
                        if (plan.isExpired) R.string.plan_expired else R.string.plan_valid_until,
                        date,
                    ),
                    color = colors.textSecondary,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
