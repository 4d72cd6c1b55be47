/*
 * Binds the show to the viewfinder with callbacks tied to this model, then starts it on the view's
 * activity.
 */
package app.ui

import androidx.activity.ComponentActivity
import by.elmera.apps.ixvivel.databinding.ViewfinderBinding

internal suspend fun ShowViewModel.showViewfinderRender(holder: ViewfinderBinding) {
    show.bindSurface(holder.viewfinder,
        requestPermission = RequestPermissionAction(this),
        onReady = ReadyStateUpdater(this))
    show.start(
        activity = holder.viewfinder.context as ComponentActivity,
        )
}
