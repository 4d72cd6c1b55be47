/*
 * Configures a Koin application by attaching the Android App as its context, so definitions can
 * resolve a Context. It then loads one module built from AppModule with the preferences, config,
 * logger and coroutine scope passed in.
 */
package app.koin

import api.AppPreferences
import api.User
import by.elmera.androidkicks.App
import kotlinx.coroutines.CoroutineScope
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication
import org.koin.dsl.module

internal class KoinStartup(
    private val androidApp: App,
    private val repository: AppPreferences,
    private val config: User.Config,
    private val sessionState: CrashAnalyticsLogger,
    private val scope: CoroutineScope,
) : (KoinApplication) -> Unit {

    override fun invoke(koinApplication: KoinApplication) {
        koinApplication.androidContext(androidApp)
        val koinModules = listOf(

            module(moduleDeclaration = AppModule(repository, config, sessionState, scope)),
        )
        koinApplication.modules(koinModules)
    }
}
