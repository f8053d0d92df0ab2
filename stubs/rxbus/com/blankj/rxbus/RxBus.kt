// Stand-in for Blankj's RxBus: not the library; written from this app's calls.
// Events go through an RxJava 2 subject. A callback gets the events posted with its tag whose payload fits
// the type argument of its Callback subclass, on the main thread: at once when posted there, else posted
// to the main looper.
package com.blankj.rxbus

import android.os.Looper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.subjects.PublishSubject
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.IdentityHashMap

class RxBus private constructor() {

    abstract class Callback<T> {
        abstract fun onEvent(t: T)
    }

    private class Event(val tag: String, val data: Any)

    private val bus = PublishSubject.create<Event>()
    private val subscriptions = IdentityHashMap<Any, CompositeDisposable>()

    fun post(event: Any, tag: String) {
        synchronized(bus) { bus.onNext(Event(tag, event)) }
    }

    fun <T> subscribe(subscriber: Any, tag: String, callback: Callback<T>) {
        val type = eventClass(callback)
        val observer = bus.filter { it.tag == tag && type.isInstance(it.data) }
            .subscribeWith(object : DisposableObserver<Event>() {
                override fun onNext(event: Event) {
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        deliver(callback, event.data)
                    } else {
                        AndroidSchedulers.mainThread().scheduleDirect { if (!isDisposed) deliver(callback, event.data) }
                    }
                }

                override fun onError(e: Throwable) {}
                override fun onComplete() {}
            })
        synchronized(subscriptions) { subscriptions.getOrPut(subscriber) { CompositeDisposable() }.add(observer) }
    }

    fun unregister(subscriber: Any) {
        synchronized(subscriptions) { subscriptions.remove(subscriber) }?.dispose()
    }

    companion object {
        private val DEFAULT = RxBus()

        @JvmStatic
        fun getDefault(): RxBus = DEFAULT

        @Suppress("UNCHECKED_CAST")
        private fun <T> deliver(callback: Callback<T>, data: Any) = callback.onEvent(data as T)

        /** The class named by the callback's `Callback<T>` type argument (Any when it cannot be read). */
        private fun eventClass(callback: Callback<*>): Class<*> {
            var c: Class<*> = callback.javaClass
            while (c.superclass != Callback::class.java) c = c.superclass ?: return Any::class.java
            val arg = (c.genericSuperclass as? ParameterizedType)?.actualTypeArguments?.firstOrNull()
            return rawClass(arg)
        }

        private fun rawClass(type: Type?): Class<*> = when (type) {
            is Class<*> -> type
            is ParameterizedType -> rawClass(type.rawType)
            else -> Any::class.java
        }
    }
}
