package api

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * The ErrorStore behind User and the error overlay. retry() launches the current block in scope and
 * returns at once; clear() puts the given retry back in place of a block set from outside.
 */
class RetryStore(private val retryBlock: LaunchBlock, private val scope: CoroutineScope) : ErrorStore {
    override val state = MutableStateFlow(retryBlock)

    override fun retry() {
        scope.launch { state.value() }
    }

    override fun clear() {
        state.value = retryBlock
    }
}
