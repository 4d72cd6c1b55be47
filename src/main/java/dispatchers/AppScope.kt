package dispatchers

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

// The app-wide scope that Koin hands to User and the screenshot sender.
class AppScope(override val coroutineContext: CoroutineContext) : CoroutineScope
