package com.quavelia.mcphone.platform.client;

import com.mojang.blaze3d.audio.DeviceList;
import com.mojang.blaze3d.audio.Library;

/** Initializes a sound library on the default device. */
public final class PhoneSoundDevice {
    private PhoneSoundDevice() {
    }

    public static void initialize(Library library) {
        // A null device name selects the default device from the queried list.
        library.init(null, DeviceList.query(), false);
    }
}
