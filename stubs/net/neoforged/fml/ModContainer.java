// Stand-in for NeoForge's ModContainer (the host is not served here): the mod's own event bus and its config files.
package net.neoforged.fml;

import java.nio.file.Path;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final IEventBus eventBus = BusBuilder.builder().build();
    private final Path configDir;

    public ModContainer(Path configDir) {
        this.configDir = configDir;
    }

    public IEventBus getEventBus() {
        return eventBus;
    }

    /** Loads the spec from the file in the config folder at once; the type only names where the host keeps it. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        spec.load(configDir.resolve(fileName));
    }
}
