// Stand-in for Minecraft's CommandSourceStack (the host is not served here): a source with a
// permission level whose answers go to the server's console.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server, int permissionLevel) {
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public CommandSourceStack withPermission(int level) {
        return new CommandSourceStack(server, level);
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        server.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        server.sendSystemMessage(Component.literal("Error: " + message.getString()));
    }
}
