/*
 * Base for extensions; the two flags record whether init and reInit have already run.
 */
package com.brilavan.extensions;

import android.content.Context;

public abstract class BaseExtention {
    public boolean isExecInit = false;
    public boolean isExecReInit = false;

    public abstract void init(Context context);
    public abstract void reInit(Context context);

}
