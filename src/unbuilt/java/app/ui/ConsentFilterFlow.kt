/*
 * Cold Flow that collects showUi again on each collection and forwards only true values, dropping
 * every false.
 */
package app.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ConsentFilterFlow(private val showUi: Flow<Boolean>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        showUi.collect({
            if (it) {
                collector.emit(it)
            }
        })
    }
}
