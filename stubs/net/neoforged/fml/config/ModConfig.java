// Stand-in for NeoForge's ModConfig (the host is not served here): only the config types.
package net.neoforged.fml.config;

public final class ModConfig {
    private ModConfig() {
    }

    public enum Type {
        COMMON
    }
}
