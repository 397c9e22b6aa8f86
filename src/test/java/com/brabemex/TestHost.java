package com.brabemex;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.brabemex.config.BrabeMexConfig;
import com.brabemex.hub.HubInstance;
import com.brabemex.hub.HubManager;
import com.brabemex.npc.HubNpcRole;
import com.brabemex.service.HubServiceRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.Host;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

/**
 * Boots the stand-in host once per test JVM, the way the server launcher (or, for client tests, the client
 * launcher) does, and runs console lines as its one player.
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

    /** Closes any menu, teleports the player to (x, 64, z), creates a hub of radius 24 there and answers it. */
    public static HubInstance hubAt(int x, int z) {
        run("close");
        run("tp " + x + " 64 " + z);
        run("brabemex create_here 24");
        return HubManager.findContaining(level(), new BlockPos(x, 64, z));
    }

    /**
     * Readies the one player for a test of its own, whatever earlier tests left: alive (respawned if dead), no menu
     * open, at (x, 64, z) in survival with full health, no effects, an empty inventory and the first hotbar slot selected.
     */
    public static ServerPlayer freshAt(int x, int z) {
        ServerPlayer player = player();
        run("close");
        if (player.isDeadOrDying()) {
            run("respawn");
        }
        run("tp " + x + " 64 " + z);
        run("gamemode survival");
        player.getInventory().clearContent();
        player.removeAllEffects();
        player.setHealth(player.getMaxHealth());
        run("select 0");
        return player;
    }

    /** Runs the ticks until the player may use this hub service role again (earlier tests may have used it). */
    public static void waitCooldown(HubNpcRole role) {
        long wait = HubServiceRegistry.remainingCooldownTicks(player(), role, level().getGameTime());
        if (wait > 0) {
            run("tick " + wait);
        }
    }

    /** Loads these server config lines (toml) over the defaults; config("") restores the defaults. */
    public static void config(String toml) {
        try {
            Path file = Files.createTempFile("brabemex-server", ".toml");
            Files.writeString(file, toml);
            BrabeMexConfig.SPEC.load(file);
            Files.delete(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Boots the host as the client launcher does (Dist.CLIENT, the client mod-bus events, the local player) and
     * answers the client. The client tests run in a JVM of their own (pom.xml), since the host boots once.
     */
    public static synchronized Minecraft client() {
        if (Host.server() == null) {
            try {
                Main.boot(true);
            } catch (Exception e) {
                throw new IllegalStateException("client failed to boot", e);
            }
        }
        if (FMLEnvironment.getDist() != Dist.CLIENT) {
            throw new IllegalStateException("the host booted as a dedicated server");
        }
        return Minecraft.getInstance();
    }

    /** Runs one console line and answers the texts it sent, joined by newlines. */
    public static String text(String line) {
        return String.join("\n", run(line));
    }
}
