// Stand-in for Minecraft's com.mojang.blaze3d.audio.Library: the sound library, opened on a device.
package com.mojang.blaze3d.audio;

public class Library {
    /** The stand-in host plays no sound, so no device is opened. */
    public void init(String deviceSpecifier, DeviceList devices, boolean enableHrtf) {
    }
}
