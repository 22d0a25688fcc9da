package com.huawei.hmf.tasks;

/** Stand-in for the Huawei HMF task failure listener (HMS Core SDK). */
public interface OnFailureListener {
    void onFailure(Exception e);
}
