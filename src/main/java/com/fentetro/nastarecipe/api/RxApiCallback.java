/*
 * Outcome of one call made through RxApiCallHelper, delivered on the main thread.
 */
package com.fentetro.nastarecipe.api;

public interface RxApiCallback<T> {
    void onSuccess(T result);

    void onFailed(Throwable throwable);
}
