package app.crash

import g8.b_2
import r7.u_2
import java.util.Collections
import java.util.WeakHashMap

object CrashGuard {

    var enabled = false

    // Objects that have crashed, held weakly so they can still be collected
    val weakObjects: MutableSet<Any?> = Collections.newSetFromMap(WeakHashMap<Any?, Boolean>())

    /**
     * Does nothing while disabled. The object is recorded before forwarding, so isRegistered
     * reports it even when u_2.c() is false.
     */
    fun reportCrash(e: Throwable?, o: Any?) {
        if (!enabled) return
        weakObjects.add(o)
        if (u_2.c()) {
            b_2.a(e)
            g8.c_2(e, g8.c_2.b_2.CrashShield, null).b()
        }
    }

    fun isRegistered(obj: Any?) = obj in weakObjects
}
