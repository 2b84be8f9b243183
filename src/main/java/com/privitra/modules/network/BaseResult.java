/*
 * Immutable pair of a success flag and a typed model, both fixed in the constructor. The data may
 * be null, as the tests pass.
 */
package com.privitra.modules.network;

import com.privitra.modules.common.model.AbstractBaseModel;

/**
 * What request() returns: whether the query succeeded, and the model that the subclass parsed.
 */
public class BaseResult<T extends AbstractBaseModel> {

    private final boolean mSuccess;
    private final T mData;

    public BaseResult(boolean success, T data) {
        this.mSuccess = success;
        this.mData = data;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public T getData() {
        return mData;
    }
}
