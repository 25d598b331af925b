/*
 * Renders an app's icon faded to the given alpha. It then restores opaque white colour even when
 * the icon's rendering throws.
 */
package com.quavelia.mcphone.core.client;

import com.quavelia.mcphone.api.client.app.IPhoneApp;
import com.quavelia.mcphone.platform.client.port.PhoneGraphics;

final class HomeDragIcon {
    private HomeDragIcon() {}

    static void draw(PhoneGraphics g, IPhoneApp app, int x, int y,
                     int size, float partialTick, float alpha) {
        g.setColor(1f, 1f, 1f, alpha);
        try {
            app.renderIcon(g, x, y, size, partialTick);
        } finally {
            g.setColor(1f, 1f, 1f, 1f);
        }
    }
}
