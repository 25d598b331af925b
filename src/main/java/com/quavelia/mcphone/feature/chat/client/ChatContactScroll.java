package com.quavelia.mcphone.feature.chat.client;

import java.util.ArrayList;
import java.util.List;

/** Row positions of a sectioned contact list and its scroll offset, in content pixels. */
final class ChatContactScroll {
    static final int HEADING = 9;
    static final int CONTACT = 24;

    record Row(int top, int height, boolean heading, String letter, ChatContactDirectory.Contact contact) {}

    private List<Row> rows = List.of();
    private int total;
    private int offset;

    void update(List<ChatContactDirectory.Section> sections, int viewHeight) {
        List<Row> next = new ArrayList<>();
        int top = 0;
        for (ChatContactDirectory.Section section : sections) {
            next.add(new Row(top, HEADING, true, section.letter(), null));
            top += HEADING;
            for (ChatContactDirectory.Contact contact : section.contacts()) {
                next.add(new Row(top, CONTACT, false, section.letter(), contact));
                top += CONTACT;
            }
        }
        rows = List.copyOf(next);
        total = top;
        offset = clamp(offset, viewHeight);
    }

    void reset() { offset = 0; }

    void clear() { rows = List.of(); total = 0; offset = 0; }

    List<Row> rows() { return rows; }

    int offset() { return offset; }

    /** The letter of the section at the top of the view, or null without rows. */
    String firstLetter() {
        String letter = null;
        for (Row row : rows) {
            if (row.top() > offset) break;
            letter = row.letter();
        }
        return letter;
    }

    /** Puts that letter's heading at the top of the view, as far as the list can scroll; an absent letter does nothing. */
    void jump(String letter, int viewHeight) {
        for (Row row : rows) {
            if (row.heading() && row.letter().equals(letter)) {
                offset = clamp(row.top(), viewHeight);
                return;
            }
        }
    }

    /** A positive amount scrolls up by one contact row; true when the offset moved. */
    boolean scroll(double amount, int viewHeight) {
        if (amount == 0) return false;
        int old = offset;
        offset = clamp(offset + (amount > 0 ? -CONTACT : CONTACT), viewHeight);
        return old != offset;
    }

    private int clamp(int value, int viewHeight) {
        return Math.max(0, Math.min(value, Math.max(0, total - viewHeight)));
    }
}
