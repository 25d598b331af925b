// Stand-in for FML's net.neoforged.fml.event.lifecycle.ParallelDispatchEvent: a setup event with main-thread work.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;

public abstract class ParallelDispatchEvent extends Event {
    /** Work queued by listeners; the host runs it on its main thread after the event. */
    public final List<Runnable> work = new ArrayList<>();

    public void enqueueWork(Runnable task) { work.add(task); }
}
