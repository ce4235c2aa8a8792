package com.welsalia.common;

/**
 * What the app tells the library about itself. A Java interface, so Kotlin callers may write both
 * getPacketSha() and packetSha.
 */
public interface IAhzyParamsProvider {
    String getClientOs();

    String getApplicationId();

    String getOsVersion();

    String getPacketSha();

    String getPacketCode();

    /**
     * 获取平台ID
     */
    int getPlatformID();

    String getPacketName();

    String getPlatformName();

    String getPhoneModel();

    String getUserAgent();

    int getVersionCode();

    boolean isDebug();
}
