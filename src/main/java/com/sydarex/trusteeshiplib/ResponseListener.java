package com.sydarex.trusteeshiplib;

public interface ResponseListener<T> {
    void onSuccessed(T t);

    void onFailed(Throwable e);
}
