package com.brilavan.core.common.utils;

import java.nio.charset.StandardCharsets;

public class Base64Util {

    public static String encode(String data) {
        return Base64.encode(data.getBytes(StandardCharsets.UTF_8));
    }
}
