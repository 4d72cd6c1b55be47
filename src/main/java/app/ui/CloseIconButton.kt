/*
 * Material icon button that calls onClick and draws the shared ShowComposables close icon.
 */
package app.ui

import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable

@Composable
fun CloseIconButton(onClick: () -> Unit) =
    IconButton(
        onClick = onClick,
        content = ShowComposables.closeIcon
    )
