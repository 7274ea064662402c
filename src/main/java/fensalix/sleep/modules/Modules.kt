package fensalix.sleep.modules

import org.koin.core.module.Module

/**
 * The Koin modules started by SleepApp. Nothing in the app resolves a dependency through Koin, so
 * the list holds no module.
 */
fun allModules(): List<Module> = emptyList()
