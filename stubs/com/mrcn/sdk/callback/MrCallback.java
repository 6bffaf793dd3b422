// Stand-in (stubs/) for the game platform's SDK, which no registry serves.
package com.mrcn.sdk.callback;

import com.mrcn.sdk.entity.MrError;

/**
 * Stand-in for the game platform SDK's result callback.
 */
public interface MrCallback<T> {
    void onSuccess(T t);

    void onFail(MrError e);
}
