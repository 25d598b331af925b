package com.quavelia.mcphone.platform.client;

import com.quavelia.mcphone.platform.client.port.PhoneEditBox;

/** Edit box hooks (tick bookkeeping, cursor placement). */
public final class EditBoxes {
    private EditBoxes() {
    }

    /** No per-tick bookkeeping is needed. */
    public static void tick(PhoneEditBox box) {
    }

    /**
     * Forwards to the port with a fixed false flag, so callers never choose it.
     */
    public static void moveCursorToEnd(PhoneEditBox box) {
        box.moveCursorToEnd(false);
    }
}
