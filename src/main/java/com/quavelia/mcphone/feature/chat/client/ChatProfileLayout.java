/*
 * Derives the profile home page's geometry from one bounding rectangle: a 38-high card with an
 * inset 28×28 avatar and a text column, then one full-width 18-high row per ChatProfileUi.Icon
 * constant.
 */
package com.quavelia.mcphone.feature.chat.client;

import java.util.ArrayList;
import java.util.List;

/** Geometry of the profile HOME page: the own card and one row per ChatProfileUi.Icon. */
final class ChatProfileLayout {
    private ChatProfileLayout() {}

    record Home(ChatLayout.Rect card, ChatLayout.Rect avatar, int textX, float nameCenterY,
                float introCenterY, List<ChatLayout.Rect> rows) {}

    static Home home(ChatLayout.Rect b) {
        List<ChatLayout.Rect> rows = new ArrayList<>();
        for (int i = 0; i < ChatProfileUi.Icon.values().length; i++) {
            // Rows start 22 pixels apart from 42 below the top, so with a top of 0 row 2 spans 86
            // to 104.
            rows.add(new ChatLayout.Rect(b.x(), b.y() + 42 + i * 22, b.width(), 18));
        }
        return new Home(new ChatLayout.Rect(b.x(), b.y(), b.width(), 38),
                new ChatLayout.Rect(b.x() + 5, b.y() + 5, 28, 28), b.x() + 36,
                b.y() + 14, b.y() + 25, List.copyOf(rows));
    }
}
