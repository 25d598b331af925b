// Stand-in for Minecraft's net.minecraft.util.FormattedCharSequence: one laid-out run of text,
// here just its plain characters.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = () -> "";

    String text();

    static FormattedCharSequence forward(String text) {
        return () -> text;
    }
}
