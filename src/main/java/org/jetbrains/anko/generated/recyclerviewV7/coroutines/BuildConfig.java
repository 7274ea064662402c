package org.jetbrains.anko.generated.recyclerviewV7.coroutines;

public final class BuildConfig {
}
