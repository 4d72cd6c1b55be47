/*
 * Wraps a collector and forwards only true values, so false emissions are dropped without notice.
 */
package app.ui

import kotlinx.coroutines.flow.FlowCollector

class SplashFilterCollector(private val collector: FlowCollector<Boolean>) :
    FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) collector.emit(value)
    }
}
