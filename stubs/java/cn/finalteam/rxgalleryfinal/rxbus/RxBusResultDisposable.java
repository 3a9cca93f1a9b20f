// Stand-in for RxGalleryFinal's RxBusResultDisposable: a small working replacement written from this app's calls.
package cn.finalteam.rxgalleryfinal.rxbus;

import io.reactivex.observers.DisposableObserver;

/** Receives a gallery's result event (on the main thread) in onEvent. */
public abstract class RxBusResultDisposable<T> extends DisposableObserver<T> {
    protected abstract void onEvent(T t) throws Exception;

    @Override
    public void onNext(T t) {
        try {
            onEvent(t);
        } catch (Exception e) {
            onError(e);
        }
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onComplete() {
    }
}
