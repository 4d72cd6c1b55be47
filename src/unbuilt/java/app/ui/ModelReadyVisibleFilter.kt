package app.ui

private class ModelReadyVisibleFilter {
  // True when the model is ready and visible.
  suspend fun invoke(a:Boolean, b:Boolean) = a && b
}
