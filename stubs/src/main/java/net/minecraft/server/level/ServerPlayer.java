// Stand-in for the host's ServerPlayer: only the members brabemex uses.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final List<Component> receivedMessages = new ArrayList<>();
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl();
    private final Map<Identifier, Integer> stats = new HashMap<>();
    private GameType gameMode = GameType.SURVIVAL;
    private int permissionLevel;
    private boolean disconnected;
    // The title of the menu opened last, which the host sends with the open-screen packet.
    public Component containerTitle;

    public ServerPlayer(ServerLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
    }

    @Override
    public OptionalInt openMenu(MenuProvider provider) {
        containerTitle = provider.getDisplayName();
        return super.openMenu(provider);
    }

    // The player's tick also closes an open menu that is no longer valid for the player.
    @Override
    public void tick() {
        super.tick();
        if (!containerMenu.stillValid(this)) {
            closeContainer();
        }
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    // Prints "[name] text" and keeps the message.
    public void sendSystemMessage(Component message) {
        receivedMessages.add(message);
        System.out.println("[" + getName().getString() + "] " + message.getString());
    }

    // The overlay (action bar) form is printed and kept the same way.
    public void sendSystemMessage(Component message, boolean overlay) {
        sendSystemMessage(message);
    }

    public boolean setGameMode(GameType gameMode) {
        if (this.gameMode == gameMode) {
            return false;
        }
        this.gameMode = gameMode;
        Abilities abilities = getAbilities();
        abilities.instabuild = gameMode == GameType.CREATIVE;
        abilities.invulnerable = gameMode == GameType.CREATIVE || gameMode == GameType.SPECTATOR;
        abilities.mayfly = abilities.invulnerable;
        abilities.flying = gameMode == GameType.SPECTATOR;
        abilities.mayBuild = gameMode != GameType.ADVENTURE && gameMode != GameType.SPECTATOR;
        return true;
    }

    @Override
    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    // The respawn after death. The host builds a fresh player that keeps game mode, permission level and ender chest; here
    // the same player is reset in place to that state (no items, experience or effects, full health) and PlayerEvent.Clone is posted.
    public void respawn() {
        getInventory().clearContent();
        experienceLevel = 0;
        totalExperience = 0;
        experienceProgress = 0.0F;
        removeAllEffects();
        revive();
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(this, true));
    }

    // The source a command typed by this player runs as: here, with the player's permission level.
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(level().getServer(), level(), position(), this, permissionLevel);
    }

    public void awardStat(Identifier stat) {
        stats.merge(stat, 1, Integer::sum);
    }

    public boolean hasDisconnected() {
        return disconnected;
    }
}
