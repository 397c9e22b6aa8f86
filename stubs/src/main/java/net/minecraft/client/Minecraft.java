// Stand-in for the host's Minecraft: the client side in the server's process, with the local player, screen, HUD and input.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.IItemDecorator;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    // The GUI of a 1920x1080 window at GUI scale 2.
    public final int guiWidth = 960;
    public final int guiHeight = 540;
    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer(this);
    // Filled by the client registration events. The HUD layers start with the vanilla ones the mod places
    // its own above; the stand-in draws no vanilla HUD, so those are empty.
    public final List<RegisterGuiLayersEvent.NamedLayer> guiLayers = new ArrayList<>(List.of(
            new RegisterGuiLayersEvent.NamedLayer(VanillaGuiLayers.CROSSHAIR, (graphics, deltaTracker) -> { }),
            new RegisterGuiLayersEvent.NamedLayer(VanillaGuiLayers.HOTBAR, (graphics, deltaTracker) -> { })));
    public final Map<Item, List<IItemDecorator>> itemDecorators = new HashMap<>();
    public final Map<EntityType<?>, EntityRendererProvider<?>> entityRenderers = new HashMap<>();
    public final Map<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> blockEntityRenderers = new HashMap<>();
    public LocalPlayer player;
    public Level level;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    private AbstractContainerMenu followedMenu;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    // The client registration events, posted on the mod bus as the client starts.
    public void registerClientExtensions(IEventBus modBus) {
        modBus.post(new RegisterKeyMappingsEvent(options));
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(new EntityRenderersEvent.RegisterRenderers(entityRenderers, blockEntityRenderers));
        modBus.post(new RegisterGuiLayersEvent(guiLayers));
        modBus.post(new RegisterItemDecorationsEvent(itemDecorators));
    }

    // The player joins: the client sees the server player's level and gets its own copy of the player.
    public void joinWorld(ServerPlayer serverPlayer) {
        player = new LocalPlayer(serverPlayer);
        level = serverPlayer.level();
        gameMode = new MultiPlayerGameMode(serverPlayer);
        followedMenu = serverPlayer.containerMenu;
        NetworkRegistry.setClientPlayer(() -> player);
    }

    // The client sees the server's level, where the local player is the server's player: that entity is the camera.
    public Entity getCameraEntity() {
        return player == null ? null : player.serverPlayer;
    }

    public void setScreen(Screen screen) {
        if (this.screen != null) {
            NeoForge.EVENT_BUS.post(new ScreenEvent.Closing(this.screen));
        }
        this.screen = screen;
        if (screen != null) {
            NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(screen));
            screen.init(guiWidth, guiHeight);
        }
    }

    // One client tick: take in the server's state, tick the screen, open the inventory if its key was pressed, then ClientTickEvent.Post.
    public void tick() {
        if (player == null) {
            return;
        }
        player.mirrorServer();
        followServerMenu();
        if (screen != null) {
            screen.tick();
        }
        while (screen == null && options.keyInventory.consumeClick()) {
            setScreen(new InventoryScreen(player));
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    // As the open-screen and close-container packets do: a menu the server opened gets a client copy and its screen.
    private void followServerMenu() {
        ServerPlayer serverPlayer = player.serverPlayer;
        AbstractContainerMenu serverMenu = serverPlayer.containerMenu;
        if (serverMenu != followedMenu) {
            followedMenu = serverMenu;
            if (serverMenu != serverPlayer.inventoryMenu) {
                AbstractContainerMenu menu = serverMenu.getType().create(serverMenu.containerId, player.getInventory());
                player.containerMenu = menu;
                serverMenu.setSynchronizer(new MenuMirror(menu));
                setScreen(MenuScreens.create(menu, player.getInventory(), serverPlayer.containerTitle));
            } else if (player.containerMenu != player.inventoryMenu) {
                player.containerMenu = player.inventoryMenu;
                setScreen(null);
            }
        }
        serverMenu.broadcastChanges();
    }

    // A key goes to the open screen (after ScreenEvent.KeyPressed.Pre), or else presses the mappings bound to it.
    public void pressKey(int key) {
        KeyEvent event = new KeyEvent(key);
        if (screen != null) {
            if (!NeoForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, event)).isCanceled()) {
                screen.keyPressed(event);
            }
            return;
        }
        for (KeyMapping mapping : options.keyMappings) {
            if (mapping.matches(event)) {
                mapping.setDown(true);
                mapping.click();
            }
        }
    }

    public void releaseKey(int key) {
        for (KeyMapping mapping : options.keyMappings) {
            if (mapping.matches(new KeyEvent(key))) {
                mapping.setDown(false);
            }
        }
    }

    // A mouse button goes to the open screen between ScreenEvent.MouseButtonPressed.Pre and Post, or else presses its mappings.
    public void pressMouse(double x, double y, int button) {
        MouseButtonEvent event = new MouseButtonEvent(x, y, button);
        if (screen == null) {
            for (KeyMapping mapping : options.keyMappings) {
                if (mapping.matchesMouse(event)) {
                    mapping.setDown(true);
                    mapping.click();
                }
            }
            return;
        }
        Screen target = screen;
        if (NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(target, event)).isCanceled()) {
            return;
        }
        boolean handled = target.mouseClicked(event, false);
        NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Post(target, event, handled));
    }

    public void releaseMouse(double x, double y, int button) {
        MouseButtonEvent event = new MouseButtonEvent(x, y, button);
        for (KeyMapping mapping : options.keyMappings) {
            if (mapping.matchesMouse(event)) {
                mapping.setDown(false);
            }
        }
        if (screen != null) {
            Screen target = screen;
            target.mouseReleased(event);
            NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Post(target, event));
        }
    }

    // Carries the server menu's changes into the client's copy, as the container packets do.
    private record MenuMirror(AbstractContainerMenu menu) implements ContainerSynchronizer {
        @Override
        public void sendSlotChange(AbstractContainerMenu source, int slot, ItemStack stack) {
            menu.getSlot(slot).set(stack);
        }

        @Override
        public void sendCarriedChange(AbstractContainerMenu source, ItemStack stack) {
            menu.setCarried(stack);
        }

        @Override
        public void sendDataChange(AbstractContainerMenu source, int id, int value) {
            menu.setData(id, value);
        }
    }
}
