package com.brabemex;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.Host;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;

/**
 * Boots the stand-in host once per test JVM, the way the server launcher does, and runs console
 * lines as its one player.
 */
public final class TestHost {
    private TestHost() {
    }

    public static synchronized ServerPlayer player() {
        try {
            Host.boot(Dist.DEDICATED_SERVER, true);
        } catch (Exception e) {
            throw new IllegalStateException("host failed to boot", e);
        }
        return Host.player();
    }

    public static MinecraftServer server() {
        player();
        return Host.server();
    }

    public static ServerLevel level() {
        return player().level();
    }

    /** Runs one console line and answers the texts the player was sent meanwhile. */
    public static List<String> run(String line) {
        ServerPlayer player = player();
        int before = player.receivedMessages.size();
        Host.runLine(line);
        return player.receivedMessages.subList(before, player.receivedMessages.size()).stream()
                .map(Component::getString)
                .toList();
    }

    /** Runs one console line and answers the texts it sent, joined by newlines. */
    public static String text(String line) {
        return String.join("\n", run(line));
    }
}
