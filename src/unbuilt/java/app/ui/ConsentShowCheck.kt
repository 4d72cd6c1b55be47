/*
 * True only on a Menu screen with showUi set, and then only if the family policy was shown or the
 * first analytics item is Gate.CONSENT.
 */
package app.ui

import app.navigation.Screen
import by.elmera.androidkicks.ui.Show

class ConsentShowCheck(private val ui: Show.UI) : suspend (Boolean, Screen) -> Boolean {
    override suspend fun invoke(
        showUi: Boolean,
        screen: Screen
    ): Boolean = when {
        screen is Menu && showUi -> ui.cameraViewModel.familyPolicyShown.get() ||
                ui.secondaryViewModel.analytics.items().first() == Gate.CONSENT
        else -> false
    }
}
