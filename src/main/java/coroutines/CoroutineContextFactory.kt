package coroutines

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

typealias CoroutineContextFactory = CoroutineContext

typealias ViewModelCoroutineScope = CoroutineScope
