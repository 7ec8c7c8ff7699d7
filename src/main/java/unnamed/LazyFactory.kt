package unnamed

/** A value made on its first read; a kotlin.Lazy, so Kotlin code can take it as one. */
class LazyValue<T>(initializer: () -> T) : Lazy<T> by kotlin.lazy(initializer)

fun <T> lazy(initializer: () -> T): LazyValue<T> = LazyValue(initializer)
