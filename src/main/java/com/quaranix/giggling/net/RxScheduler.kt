/*
 * Transformer that subscribes the upstream on the io scheduler and delivers its items on the
 * Android main thread, applied with compose.
 */
package com.quaranix.giggling.net

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxScheduler {
    fun <T> Obs_io_main(): ObservableTransformer<T, T> = ObservableTransformer {
        it.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}
