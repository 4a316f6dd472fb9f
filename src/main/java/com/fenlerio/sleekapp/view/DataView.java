/*
 * Generic view contract: a typed result, a failure signal, and loading show and hide.
 */
package com.fenlerio.sleekapp.view;

public interface DataView<T> extends LoadingView {

    void provideData(T data);

    void webserviceFailure();
}
