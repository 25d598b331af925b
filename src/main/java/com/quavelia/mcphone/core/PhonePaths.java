package com.quavelia.mcphone.core;

import java.nio.file.Path;

/** A named place of phone data, relative to a root folder (the client's game folder). */
public enum PhonePaths {
    HOME_LAYOUT("mcphone/home_layout.json"),
    WALLPAPER("mcphone/wallpaper.txt"),
    WALLPAPERS("mcphone/wallpapers"),
    /** The UI documents of scripted apps, one *.json each. */
    SCRIPT_APPS("mcphone/apps");

    private final String relative;

    PhonePaths(String relative) {
        this.relative = relative;
    }

    public Path in(Path root) {
        return root.resolve(relative);
    }
}
