/*
 * A lazily created singleton holding shared values. initTime stays 0 until something sets it, and
 * DNSQLManager treats 0 as not recorded.
 */
package com.brilavan.tj.dnstatistics.data;

public class VariableData {

    private static VariableData instance = null;

    public long initTime = 0L;

    public static VariableData getInstance(){
        if (null == instance) {
            instance = new VariableData();
        }
        return instance;
    }
}
