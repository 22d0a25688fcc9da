package com.brilavan.tj.dnstatistics.constants;

import com.brilavan.core.kinetic.config.ConfigVigame;

/**
 * 统计常量
 */
public class DNConstant {
    /** 备用（IP）上报地址，来自配置 tj_bd_ip_url */
    public static final String EVENT_REPORT_IP_URL = ConfigVigame.getInstance().getValue("tj_bd_ip_url");
}
