// Stand-in for Minecraft's net.minecraft.resources.ResourceLocation: a namespace:path id.
package net.minecraft.resources;

import net.minecraft.ResourceLocationException;

public final class ResourceLocation {
    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        ResourceLocation id = tryBuild(namespace, path);
        if (id == null) throw new ResourceLocationException("Invalid resource location: " + namespace + ":" + path);
        return id;
    }

    public static ResourceLocation tryBuild(String namespace, String path) {
        return valid(namespace, "_-.") && valid(path, "_-./") ? new ResourceLocation(namespace, path) : null;
    }

    public static ResourceLocation parse(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? fromNamespaceAndPath("minecraft", id)
                : fromNamespaceAndPath(colon == 0 ? "minecraft" : id.substring(0, colon), id.substring(colon + 1));
    }

    private static boolean valid(String s, String extra) {
        // An empty string fails here, so parse("") throws; Minecraft's check accepts an empty
        // path.
        if (s == null || s.isEmpty()) return false;
        for (char c : s.toCharArray())
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || extra.indexOf(c) >= 0)) return false;
        return true;
    }

    @Override public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }

    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

    @Override public String toString() { return namespace + ":" + path; }
}
