// Stand-in for Minecraft's com.mojang.blaze3d.audio.DeviceList: the audio output devices found.
// The stand-in host has no audio system, so the list is empty and has no default.
package com.mojang.blaze3d.audio;

import java.util.List;

public record DeviceList(String defaultDevice, List<String> allDevices) {
    public static DeviceList query() {
        return new DeviceList(null, List.of());
    }
}
