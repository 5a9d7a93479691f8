// Stand-in for FML's FMLCommonSetupEvent: posted on the mod bus once the mods are constructed and their configs loaded.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {
}
