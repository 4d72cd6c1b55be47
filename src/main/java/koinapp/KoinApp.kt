package koinapp

import org.koin.core.KoinApplication

class KoinApp private constructor(val koinApplication: KoinApplication) {

    // Creates the singles declared as eager, once the modules are loaded.
    fun start() = koinApplication.koin.createEagerInstances()

    companion object {
        fun create() = KoinApp(KoinApplication.init())
    }
}
