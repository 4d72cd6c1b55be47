/*
 * Exposes the user's cached file, user state and analytics to the share screen.
 */
package app.ui

import analytics.AnalyticsSink
import androidx.lifecycle.ViewModel
import api.User

class ShareViewModel(val user: User, val analytics: AnalyticsSink) : ViewModel() {
    val file = user.cacheDir
}
