package com.quavelia.mcphone.feature.chat.client;

import com.quavelia.mcphone.core.client.PlayerAvatar;
import com.quavelia.mcphone.feature.chat.group.GroupSummary;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

/** Group portrait made of up to four member avatar tiles. */
final class ChatGroupAvatar {
    private ChatGroupAvatar() {}

    record Tile(float x, float y, int size) {}

    /** Tile offsets from the top-left corner and tile sizes for one square portrait. */
    static List<Tile> layout(int count, int size) {
        // Accepts 0 to 4 members, and a size of at least 3 so a split tile is at least 1 pixel.
        if (count < 0 || count > 4 || size < 3) throw new IllegalArgumentException("群头像人数或尺寸无效");
        if (count == 0) return List.of();
        if (count == 1) return List.of(new Tile(0F, 0F, size));
        // For size 12: tile = 5, step = 6, edge = 0.5, center = 3.5. Two tiles sit side by side,
        // vertically centred. Three put one centred on top and two below. Four form a 2×2 grid
        // with a 1-pixel gap.
        int tile = (size - 1) / 2; int step = tile + 1; float edge = (size - (tile * 2 + 1)) / 2F; float center = (size - tile) / 2F;
        return switch (count) {
            case 2 -> List.of(new Tile(edge, center, tile), new Tile(edge + step, center, tile));
            case 3 -> List.of(new Tile(center, edge, tile), new Tile(edge, edge + step, tile), new Tile(edge + step, edge + step, tile));
            default -> List.of(new Tile(edge, edge, tile), new Tile(edge + step, edge, tile), new Tile(edge, edge + step, tile), new Tile(edge + step, edge + step, tile));
        };
    }

    /**
     * This list is indexed by portrait count, so a count above four fails here just as layout
     * rejects it.
     */
    private static final List<List<Tile>> DEFAULT_TILES = List.of(
            layout(0, 12), layout(1, 12), layout(2, 12), layout(3, 12), layout(4, 12));

    static void draw(GuiGraphics g, GroupSummary room, int x, int y, int size) {
        // Reuse the precomputed tiles for the default size.
        List<Tile> tiles = size == 12 ? DEFAULT_TILES.get(room.portraits().size()) : layout(room.portraits().size(), size);
        for (int index = 0; index < tiles.size(); index++) {
            Tile tile = tiles.get(index);
            // Popping in finally keeps each tile's translation from leaking into later drawing.
            g.pose().pushPose(); try {
                // Move to the tile corner so the avatar draws at the local origin.
                g.pose().translate(x + tile.x(), y + tile.y(), 0F);
                PlayerAvatar.draw(g, room.portraits().get(index), 0, 0, tile.size());
            } finally { g.pose().popPose(); }
        }
    }
}
