/*
 * Adapts three SDK callbacks onto one class: the constructor overload picks a private mode, and
 * the two untyped slots hold that mode's values, which each method casts back. Mode 0 marks
 * ShowSdk ready, mode 1 marks it failed, and mode 2 posts a loaded render model.
 */
package bridges

import android.content.Context
import android.util.Log
import app.show.Show
import app.show.ShowSdk
import by.elmera.sdk.ixvivel.ui.IxviVelApi
import callback.Action
import callback.ValueCallback
import ixvivel.tasks.DispatchTask
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.time.TimeMark
import model.RenderModel

/**
 * The SDK's callbacks into ShowSdk: session created, session failed, render model loaded.
 */
internal class CallbackBridge private constructor(
    private val mode: Int,
    private val first: Any,
    private val second: Any
) : Action, ValueCallback<Any> {
    /**
     * call() casts first to TimeMark and second to ShowSdk without checking mode, so only an
     * instance made here may be used as an Action.
     */
    constructor(timer: TimeMark, show: ShowSdk) : this(0, timer, show)
    constructor(show: ShowSdk, context: Context) : this(1, show, context)
    constructor(api: IxviVelApi, onLoaded: Action) : this(2, api, onLoaded)

    override fun call() {
        val show = second as ShowSdk
        Log.d("Show", "Sdk CREATE (took ${(first as TimeMark).elapsedNow()})")
        show.sessionState.value = Show.State.Ready
    }

    /**
     * Mode 1 treats value as a Throwable; every other mode treats it as a RenderModel.
     */
    override fun accept(value: Any) {
        if (mode == 1) {
            val show = first as ShowSdk
            Log.d("Show", "Sdk CREATE FAILED ($value)")
            show.sessionState.value = Show.State.Failed
            show.onError?.invoke(Show.Event.Failure((value as Throwable).message ?: value.toString())) {}
        } else {
            val api = first as IxviVelApi
            // Each dispatch gets a fresh, unset cancel flag, and is posted rather than run so it
            // executes on the main thread.
            api.mainHandler.post(DispatchTask(api, AtomicBoolean(false), value as RenderModel, second as Action))
        }
    }
}
