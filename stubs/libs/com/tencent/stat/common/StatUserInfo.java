// Stand-in for the Tencent MTA statistics SDK (com.tencent.stat.common): who an event comes from.
package com.tencent.stat.common;

public class StatUserInfo {

    private final String userId;
    private final String machineCode;
    private final int userType;

    public StatUserInfo(String userId, String machineCode, int userType) {
        this.userId = userId;
        this.machineCode = machineCode;
        this.userType = userType;
    }

    public String getUserId() {
        return userId;
    }

    public String getMachineCode() {
        return machineCode;
    }

    public int getUserType() {
        return userType;
    }
}
