package com.brilavan.core.kinetic.autotest;

import com.brilavan.core.kinetic.config.ConfigVigame;

public class ClientConfig {
    private static final ClientConfig instance = new ClientConfig();

    public static ClientConfig getInstance() {
        return instance;
    }

    /** 配置 AutomatedTest 为 1 时处于自动化测试 */
    public boolean isAutomatedTest() {
        return "1".equals(ConfigVigame.getInstance().getValue("AutomatedTest"));
    }
}
