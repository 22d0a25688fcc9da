package com.huawei.hmf.tasks;

/** Stand-in for the Huawei HMF task success listener (HMS Core SDK). */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
