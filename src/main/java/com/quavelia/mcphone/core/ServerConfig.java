package com.quavelia.mcphone.core;

/** Server settings, read from JVM system properties (e.g. -Dmcphone.allowChatImages=false). */
public final class ServerConfig {
    private ServerConfig() {}

    /** Whether players may send images to groups; on unless set to false. */
    public static boolean allowChatImages() {
        return !"false".equalsIgnoreCase(System.getProperty("mcphone.allowChatImages"));
    }
}
