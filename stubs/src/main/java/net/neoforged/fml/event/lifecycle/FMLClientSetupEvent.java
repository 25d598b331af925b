// Stand-in for FML's net.neoforged.fml.event.lifecycle.FMLClientSetupEvent (mod bus).
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
}
