package com.brilavan.core.kinetic.futils;

/**
 * 混淆映射：本包不做混淆，类名原样返回，方法名无映射
 */
public class OBFileUtils {
    private static final OBFileUtils instance = new OBFileUtils();

    public static OBFileUtils getInstance() {
        return instance;
    }

    public String getMappingPath(String className) {
        return className;
    }

    public String getMethodMappingPath(String className, String methodName) {
        return "";
    }
}
