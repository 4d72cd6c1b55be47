/*
 * Holds a launch block that callers can retry or clear.
 */
package api

import kotlinx.coroutines.flow.MutableStateFlow

interface ErrorStore {
    val state: MutableStateFlow<LaunchBlock>
    fun retry()
    fun clear()
}

typealias LaunchBlock = suspend () -> Unit
