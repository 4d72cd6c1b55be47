package dispatchers

import coroutines.CoroutineContextFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

// The app-wide scope that Koin hands to User and the screenshot sender.
class DispatcherProvider(override val coroutineContext: CoroutineContextFactory) : CoroutineScope

object MainDispatcher {
    val dispatcher = Dispatchers.Main
}
