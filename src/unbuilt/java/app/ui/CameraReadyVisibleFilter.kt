package app.ui

import app.navigation.Screen

internal class CameraReadyVisibleFilter {
  // True when the camera is ready and the sneaker screen is shown.
  suspend fun invoke(a:Boolean, b:Screen): Boolean {
    // Needs both a true flag and a screen of type FilterFlags.SneakerScreen.
    return a && b is FilterFlags.SneakerScreen
  }
}
