/*
 * ViewModel that holds the user and preferences; signOut only suspends on user.prepare().
 */
package app.ui

import androidx.lifecycle.ViewModel
import api.AppPreferences
import api.User

class SessionViewModel(
    val user: User,
    val storage: AppPreferences
) : ViewModel() {
    suspend fun signOut() {
        user.prepare()
    }
}
