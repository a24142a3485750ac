/*
 * Mod entry point. It registers the common config under the file name shrinkinzone-common.toml and
 * puts one ZoneManager instance on the NeoForge event bus so it receives game events.
 */
package ru.peltevio.pubgzone;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

@Mod(PubgZoneMod.MOD_ID)
public final class PubgZoneMod {
    public static final String MOD_ID = "pubgzone";

    public PubgZoneMod(ModContainer container) {
        container.registerConfig(ModConfig.Type.COMMON, ZoneConfig.SPEC, "shrinkinzone-common.toml");
        NeoForge.EVENT_BUS.register(new ZoneManager());
    }
}
