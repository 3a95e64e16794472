/*
 * Singleton that keeps the gap between server time and the local clock, so currentTime returns
 * local time shifted by that gap.
 */
package com.belvinia.mifengapp.mifeng.services2;

/**
 * 服务器时钟
 */
public class ServerClock {
    private static ServerClock INSTANCE = new ServerClock();

    private long offset;

    public static ServerClock getInstance() {
        return INSTANCE;
    }


    private ServerClock(){
    }

    public void setServerTime(long serverTime) {
        // For example, server 1,000,500 and local 1,000,000 give an offset of 500; the offset
        // stays 0 until this is called.
        this.offset = serverTime - System.currentTimeMillis();
    }

    public long currentTime(){
        return System.currentTimeMillis()+offset;
    }
}
