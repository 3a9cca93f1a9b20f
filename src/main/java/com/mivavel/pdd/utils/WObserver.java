package com.mivavel.pdd.utils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer with two callbacks: each item goes to success, an error to failed. The subscription is
 * kept so cancel() can end it: a running subscription is disposed and onComplete runs, as on completion.
 */
public abstract class WObserver<T> implements Observer<T> {
    private Disposable disposable;

    public abstract void success(T t);

    public abstract void failed(Throwable e);

    @Override
    public void onSubscribe(Disposable d) {
        disposable = d;
    }

    @Override
    public void onNext(T t) {
        success(t);
    }

    @Override
    public void onError(Throwable e) {
        failed(e);
    }

    @Override
    public void onComplete() {
    }

    public void cancel() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            onComplete();
        }
    }
}
