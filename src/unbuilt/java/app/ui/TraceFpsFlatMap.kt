/*
 * For Menu or Show screens, emits every value from owner.show.fps() into the collector, suspending
 * until that flow ends; other screens emit nothing.
 */
package app.ui

import app.navigation.Screen
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.emptyFlow

class TraceFpsFlatMap(private val owner: ShowViewModel) {
    suspend fun transform(
        collector: FlowCollector<Int>,
        screen: Screen
    ) {
        collector.emitAll(
            flow = if (screen is Menu || screen is Show) owner.show.fps()
            else emptyFlow()
        )
    }
}
