package com.quavelia.mcphone.core.client;

/** Size of the phone's screen in GUI pixels; contentWidth is the part of it the desktop uses. */
public record DeviceMetrics(int screenW, int screenH, int contentWidth, int bottomNavHeight) {
    public static final DeviceMetrics PHONE = new DeviceMetrics(144, 248, 144, 14);
    public static final DeviceMetrics TABLET = new DeviceMetrics(320, 200, 320, 14);
}
