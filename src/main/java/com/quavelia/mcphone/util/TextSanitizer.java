/*
 * Filters text one code point at a time and cuts it to a char budget, returning a new string on
 * each call.
 */
package com.quavelia.mcphone.util;

/** 清理玩家输入的文本：去掉控制字符、DEL、§ 和孤立代理项，再按字符数截断。 */
public final class TextSanitizer {
    private TextSanitizer() {
    }

    /** Never null; may be blank. The cut never splits a surrogate pair. */
    public static String sanitize(String text, int max) {
        if (text == null) return "";
        StringBuilder out = new StringBuilder(Math.min(text.length(), Math.max(max, 0)));
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            i += Character.charCount(cp);
            if (Character.isISOControl(cp) || cp == '§' || Character.getType(cp) == Character.SURROGATE) continue;
            // With max 3, "ab😀" stops at the emoji, since 2 + 2 > 3, giving "ab".
            if (out.length() + Character.charCount(cp) > max) break;
            out.appendCodePoint(cp);
        }
        return out.toString();
    }
}
