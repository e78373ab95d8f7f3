package app.meldarix.ui.navigation

import app.meldarix.data.model.UserProfile
import app.meldarix.di.AppContainer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

// Suspends until a profile is loaded.
suspend inline fun CoroutineScope.firstProfile(container: AppContainer): UserProfile? = container.account.profile.first { it != null }
