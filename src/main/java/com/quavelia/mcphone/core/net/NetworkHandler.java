package com.quavelia.mcphone.core.net;

import com.quavelia.mcphone.core.PhonePaths;
import com.quavelia.mcphone.core.client.ClientPaths;

import java.io.IOException;
import java.nio.file.Files;

public final class NetworkHandler {
    private NetworkHandler() {}

    /**
     * The client's copy of the phone's wallpaper choice: the file name of an image in the game
     * folder's mcphone/wallpapers, as written in mcphone/wallpaper.txt; blank for the built-in one.
     */
    public record WallpaperData(String wallpaper) {
        public static WallpaperData get() {
            try {
                return new WallpaperData(Files.readString(ClientPaths.resolve(PhonePaths.WALLPAPER)).strip());
            } catch (IOException e) {
                return new WallpaperData("");
            }
        }
    }
}
