/*
 * Shared RxJava helpers: a transformer that subscribes on the io scheduler and observes on the
 * Android main thread, and a per-second countdown built on it.
 */
package com.mivavel.pdd.utils

import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

object RxHelper {

    fun <T> schedule(): ObservableTransformer<T, T> {
        return ObservableTransformer {
            it.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }

    /**
     * interval starts at 0 with no delay, and take(seconds + 1) ends at 0, so 3 emits 3, 2, 1, 0.
     */
    fun countDown(seconds: Int): Observable<Long> = Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(seconds + 1L)
            .map { seconds - it }
            .compose(schedule())
}
