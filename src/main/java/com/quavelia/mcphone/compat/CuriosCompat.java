package com.quavelia.mcphone.compat;

/** Curios 兼容：饰品栏槽位的引用。 */
public final class CuriosCompat {
    private CuriosCompat() {
    }

    /** One curio slot, by its slot-type id and index. */
    public record CurioSlotRef(String slotIdentifier, int index) {
    }
}
