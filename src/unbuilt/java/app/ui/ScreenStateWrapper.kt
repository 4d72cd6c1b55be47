/*
 * Composable that passes screenState and onRefresh straight to LifecycleOwnerScope.
 */
package app.ui

import androidx.compose.runtime.Composable

@Composable
fun ScreenStateWrapper(
    screenState: ScreenState,
    onRefresh: () -> Unit
) = LifecycleOwnerScope(screenState, onRefresh)
