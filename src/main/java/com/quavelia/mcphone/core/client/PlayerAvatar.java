/*
 * Draws a player's face by scaling the 8×8 head region of a 64×64 built-in skin, then its hat
 * layer, into a square of the given size.
 */
package com.quavelia.mcphone.core.client;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/** A player's face (head and hat layer) from the default skin the player's id picks. */
public final class PlayerAvatar {
    private static final ResourceLocation STEVE = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/player/wide/steve.png");
    private static final ResourceLocation ALEX = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/player/slim/alex.png");

    private PlayerAvatar() {}

    public static void draw(GuiGraphics g, UUID player, int x, int y, int size) {
        // The low bit of the id's hash picks the skin, so a given id always gets the same face: an
        // even hash gives the wide skin, an odd one the slim.
        ResourceLocation skin = (player.hashCode() & 1) == 0 ? STEVE : ALEX;
        g.blit(skin, x, y, size, size, 8, 8, 8, 8, 64, 64);
        // The hat layer sits at u 40 in the same row as the face and is drawn second so that it
        // covers it.
        g.blit(skin, x, y, size, size, 40, 8, 8, 8, 64, 64);
    }
}
