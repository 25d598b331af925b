// Stand-in for Minecraft's net.minecraft.nbt.ListTag: a list of tags.
package net.minecraft.nbt;

import java.util.ArrayList;

public class ListTag extends ArrayList<Tag> implements Tag {
    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag t : this) copy.add(t.copy());
        return copy;
    }
}
