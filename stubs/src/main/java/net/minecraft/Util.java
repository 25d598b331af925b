// Stand-in for Minecraft's net.minecraft.Util: the platform (opening links) and the background executor.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executor;

public final class Util {
    private static final OS PLATFORM = new OS();
    /** Background work runs on the host's tick (Main.runUntilIdle), in order, so the host stays deterministic. */
    public static final Queue<Runnable> BACKGROUND = new ArrayDeque<>();

    private Util() {}

    public static OS getPlatform() { return PLATFORM; }

    /** Milliseconds of a monotonic clock. */
    public static long getMillis() { return System.nanoTime() / 1_000_000L; }

    public static Executor backgroundExecutor() { return BACKGROUND::add; }

    public static final class OS {
        /** Every address opened, in order: the host prints them, tests read them. */
        public final List<String> opened = new ArrayList<>();

        public void openUri(String uri) { opened.add(uri); }
    }
}
