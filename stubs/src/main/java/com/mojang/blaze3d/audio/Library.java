// Stand-in for Minecraft's com.mojang.blaze3d.audio.Library: the sound library, opened on a device.
package com.mojang.blaze3d.audio;

public class Library {
    private String device;

    /** Opens the named device if the list has it, else the list's default (null: none). */
    public void init(String deviceSpecifier, DeviceList devices, boolean enableHrtf) {
        device = deviceSpecifier != null && devices.allDevices().contains(deviceSpecifier)
                ? deviceSpecifier : devices.defaultDevice();
    }

    public String getCurrentDeviceName() {
        return device;
    }
}
