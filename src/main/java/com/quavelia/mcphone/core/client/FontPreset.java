package com.quavelia.mcphone.core.client;

/** A set of text colours (ARGB) for the phone's pages. */
public enum FontPreset {
    LIGHT_TEXT(false, 0xFFFFFFFF, 0xFFE6E9F0, 0xFFB9C3D6, 0xFF7D879B, 0xFFFF6B6B, 0xFFFFD479, 0xFF8CC8FF);

    private final boolean darkText;
    final int title;
    final int body;
    final int subtle;
    final int dim;
    final int danger;
    final int notice;
    final int link;

    FontPreset(boolean darkText, int title, int body, int subtle, int dim, int danger, int notice, int link) {
        this.darkText = darkText;
        this.title = title;
        this.body = body;
        this.subtle = subtle;
        this.dim = dim;
        this.danger = danger;
        this.notice = notice;
        this.link = link;
    }

    /** True for a light theme drawn with dark text. */
    public boolean darkText() {
        return darkText;
    }
}
