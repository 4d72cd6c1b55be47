/*
 * Records each emitted fps value as the "fps" metric of a newly created "sdk fps" performance
 * trace.
 */
package app.ui

import analytics.PerformanceTraces
import kotlinx.coroutines.flow.FlowCollector

class FpsCollector : FlowCollector<Int> {
    override suspend fun emit(value: Int) =
        PerformanceTraces.newTrace("sdk fps").run {
            this@run.start()
            try {
                this@run.putMetric(
                    "fps",
                    value.toLong()
                )
            } finally {
                this@run.stop()
            }
        }
}
