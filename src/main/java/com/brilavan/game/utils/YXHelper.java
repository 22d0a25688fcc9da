/*
 * Opens a debug dialog by reflection: init keeps the host Activity weakly, and yxDebugDialog looks
 * up a class name and a method name through the OBFileUtils mappings. It then creates that class
 * with its no-argument constructor and calls the method with the Activity. Any reflection error is
 * logged and swallowed.
 */
package com.brilavan.game.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.futils.OBFileUtils;

import java.lang.ref.WeakReference;

public class YXHelper {

    private static YXHelper instance;
    /**
     * Held weakly so the process-wide singleton does not keep the Activity alive; get() returns
     * null once the Activity is collected.
     */
    private WeakReference<Activity> weakReference;

    public static YXHelper getInstance(){
       synchronized (YXHelper.class){
           if(instance==null){
               instance=new YXHelper();
           }
       }
       return instance;
    }

    private YXHelper(){}



    public void init(Activity activity){
        this.weakReference=new WeakReference<>(activity);
    }


    public void yxDebugDialog(){
        final String CLASS_NAME = "com.libLocalScreen.LocalScreen";
        final String METHOD_NAME = "test";
        // init must have run first, since weakReference is null until then and this line sits
        // outside the try.
        final Activity context = weakReference.get();

        try {
            LogUtil.d("YXHelper","yx debugDialog");
            String className = OBFileUtils.getInstance().getMappingPath(CLASS_NAME);
            Class clazz = Class.forName(className);
            Object target = clazz.newInstance();

            Class[] types = new Class[1];
            types[0] = Activity.class;

            java.lang.reflect.Method method = null;
            Object[] params = new Object[1];
            params[0] = context;
            String methodName = OBFileUtils.getInstance().getMethodMappingPath(CLASS_NAME, METHOD_NAME);
            // An empty mapping result means the method name is used as written.
            if(TextUtils.isEmpty(methodName)){
                methodName = METHOD_NAME;
            }
            method = clazz.getMethod(methodName, types);
            method.invoke(target, params);
        } catch (Exception ex) {
            LogUtil.e("YXHelper","yx debugDialog error",ex);
        }
    }
}
