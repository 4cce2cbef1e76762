// Stand-in for Google Play services' PendingResult: the result of a call, here known at once.
package com.google.android.gms.common.api;

public class PendingResult<R> {

    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        // Called before setResultCallback returns; Play services delivers the result later, on the
        // main thread.
        callback.onResult(mResult);
    }
}
