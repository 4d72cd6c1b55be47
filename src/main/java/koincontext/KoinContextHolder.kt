package koincontext

import koinapp.KoinApp
import org.koin.core.context.GlobalContext

class KoinContextHolder private constructor() {

    // Makes the app the global Koin that the Android extensions resolve from.
    fun register(app: KoinApp) {
        GlobalContext.startKoin(app.koinApplication)
    }

    companion object {
        val instance = KoinContextHolder()
    }
}
