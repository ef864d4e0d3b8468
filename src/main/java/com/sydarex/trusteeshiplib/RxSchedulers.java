package com.sydarex.trusteeshiplib;

import java.io.IOException;

import io.reactivex.ObservableOperator;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;
import retrofit2.Response;

public class RxSchedulers {

    /**
     * Turns each Response into its body; an HTTP error status or an empty body ends the stream with
     * onError (HttpException or IOException).
     */
    public static <T> ObservableOperator<ResponseBean<T>, Response<ResponseBean<T>>> liftHandleResult() {
        return observer -> new Observer<Response<ResponseBean<T>>>() {
            private Disposable upstream;
            private boolean done;

            @Override
            public void onSubscribe(Disposable d) {
                upstream = d;
                observer.onSubscribe(d);
            }

            @Override
            public void onNext(Response<ResponseBean<T>> response) {
                if (done) {
                    return;
                }
                if (!response.isSuccessful()) {
                    fail(new HttpException(response));
                } else if (response.body() == null) {
                    fail(new IOException("empty body"));
                } else {
                    observer.onNext(response.body());
                }
            }

            private void fail(Throwable e) {
                done = true;
                upstream.dispose();
                observer.onError(e);
            }

            @Override
            public void onError(Throwable e) {
                if (!done) {
                    done = true;
                    observer.onError(e);
                }
            }

            @Override
            public void onComplete() {
                if (!done) {
                    done = true;
                    observer.onComplete();
                }
            }
        };
    }
}
