package app.meldarix.ui.navigation

import androidx.navigation.NavController

class MainNavHostResearch2(val navController: NavController): kotlin.jvm.functions.Function1<String,kotlin.Unit> {
  override operator fun invoke(value: String): Unit = openResearch(navController, value)

}
