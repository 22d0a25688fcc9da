package com.brilavan.core.kinetic.api;

public class Constant {

    /** 配置类型 */
    public enum CFGTYPE {
        CTYPE_MM
    }

    /** 配置加载结果 */
    public enum CFGCODE {
        SUCCESS
    }
}
