package com.application.koinbazar.ui

import io.reactivex.functions.Consumer

/**
 * Adapts a Kotlin function to an RxJava Consumer.
 */
class MyOpenOrderSamConsumer<T>(private val function: ((T) -> Unit)) : Consumer<T> {
    /**
     * Passes each emitted item to the wrapped function unchanged.
     */
    override fun accept(t: T) {
        function(t)
    }

}
