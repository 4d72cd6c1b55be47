/*
 * A flow that passes on only the true values from its upstream, using a private collector that
 * drops false. Each collect call starts a new collection of the upstream flow.
 */
package app.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TrueFilteredFlow(private val upstream: Flow<Boolean>): Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(TrueFilterCollector(collector) )
    }

    private class TrueFilterCollector(private val upstream: FlowCollector<Boolean>) : FlowCollector<Boolean> {
        override suspend fun emit(value: Boolean) {
            if (value) upstream.emit(value)
        }
    }
}
