package com.quavelia.mcphone.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TextSanitizerTest {
    @Test
    void cutsToTheMaximum() {
        assertEquals("hello", TextSanitizer.sanitize("hello world", 5));
        assertEquals("", TextSanitizer.sanitize(null, 5));
    }

    @Test
    void dropsControlCharactersDelSectionSignAndLoneSurrogates() {
        assertEquals("abcdef", TextSanitizer.sanitize("a\u0000b\nc\u007Fd\u00A7e\uD800f\uDC00\u0085", 32));
    }

    @Test
    void neverSplitsASurrogatePairAtTheCut() {
        String face = "\uD83D\uDE00";
        assertEquals("ab", TextSanitizer.sanitize("ab" + face, 3));
        assertEquals("ab" + face, TextSanitizer.sanitize("ab" + face + "c", 4));
    }
}
