/*
 * Request callbacks: a start notice, an error with or without an extra E value, and a T result on
 * success.
 */
package com.prinoro.kaidu.network.callbacks;

import com.android.volley.VolleyError;

public interface ResponseListener<T, E> {
    void requestStarted();
    void onError(VolleyError error);
    void onError(E e, VolleyError error);
    void onSuccess(final T response);
}
