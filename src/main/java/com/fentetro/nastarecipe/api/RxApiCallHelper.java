/*
 * Subscribes to a network Observable and routes its outcome to an RxApiCallback.
 */
package com.fentetro.nastarecipe.api;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RxApiCallHelper {

    /**
     * Runs the call on a background thread and hands its result to the callback on the main
     * thread.
     */
    public static <T> Subscription call(Observable<T> observable, final RxApiCallback<T> callback) {
        // Calls from RxJavaCallAdapterFactory.create() run on the thread that subscribes, so
        // subscribeOn(io) is what keeps the request off the main thread. Each emitted item goes to
        // onSuccess, and an error goes to onFailed instead; completion is ignored. Callers keep
        // the returned Subscription so they can unsubscribe.
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<T>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onFailed(e);
                    }

                    @Override
                    public void onNext(T result) {
                        callback.onSuccess(result);
                    }
                });
    }
}
