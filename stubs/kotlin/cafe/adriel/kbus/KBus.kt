// Stand-in for the KBus event bus library (cafe.adriel.kbus), which is not served: a small working
// bus over an RxJava 2 PublishSubject. Events are handed to subscribers on the main thread.
package cafe.adriel.kbus

import android.os.Handler
import android.os.Looper
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

object KBus {

    /** Every posted event passes through this subject. */
    val publishSubject: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    /** The subscriptions of each subscriber, removed together by [unsubscribe]. */
    val disposables = mutableMapOf<Any, CompositeDisposable>()

    private val mainHandler = Handler(Looper.getMainLooper())

    fun post(event: Any) {
        publishSubject.onNext(event)
    }

    inline fun <reified T : Any> subscribe(subscriber: Any, noinline consumer: (T) -> Unit) {
        subscribe(subscriber, T::class.java, consumer)
    }

    fun <T : Any> subscribe(subscriber: Any, type: Class<T>, consumer: (T) -> Unit) {
        val holder = arrayOfNulls<Disposable>(1)
        val disposable: Disposable = publishSubject.ofType(type).subscribe { event ->
            if (Looper.myLooper() == Looper.getMainLooper()) consumer(event)
            else mainHandler.post { if (holder[0]?.isDisposed != true) consumer(event) }
        }
        holder[0] = disposable
        synchronized(disposables) {
            disposables.getOrPut(subscriber) { CompositeDisposable() }.add(disposable)
        }
    }

    fun unsubscribe(subscriber: Any) {
        synchronized(disposables) {
            disposables.remove(subscriber)?.dispose()
        }
    }
}
