// Stand-in for Curios' top.theillusivec4.curios.api.SlotContext: one curio slot of an entity.
package top.theillusivec4.curios.api;

public record SlotContext(String identifier, int index) {}
