/*
 * A shared pool sized at twice the processor count; submit wraps a Kotlin lambda as a Callable and
 * returns its Future.
 */
package xyz.oblafen.kchart.utils

import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

object BackgroundExecutor {
    var executor: ExecutorService = Executors.newScheduledThreadPool(2 * Runtime.getRuntime().availableProcessors())
    fun <T> submit(task: () -> T): Future<T> = executor.submit(Callable { task() })
}
