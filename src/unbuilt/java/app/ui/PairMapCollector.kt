/*
 * Pairs each incoming Boolean with the FilterMode fixed at construction and forwards the pair
 * downstream.
 */
package app.ui

import api.FilterMode
import kotlinx.coroutines.flow.FlowCollector

class PairMapCollector(
    private val upstream: FlowCollector<Pair<Boolean, FilterMode>>,
    private val source: FilterMode
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        upstream.emit(value to source)
    }
}
