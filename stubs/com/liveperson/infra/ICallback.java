package com.liveperson.infra;

/**
 * Stand-in for the LivePerson messaging SDK's result callback (LivePerson SDK, not served).
 */
public interface ICallback<T, E extends Throwable> {
    void onSuccess(T value);

    void onError(E exception);
}
