/*
 * Client-side wiring for the mod. register hooks five registration listeners onto the mod bus: key
 * mappings, menu screens, renderers, HUD layers and item decorations. It also puts two listener
 * classes on the game bus. Each client tick, ClientBusEvents turns key presses into payloads sent
 * to the server. Sorter keys also work inside container screens by intercepting screen key and
 * mouse events. Separately, a button or slider focused by a mouse click is tracked in shared
 * static fields and unfocused once the pointer leaves it. register must be called with the mod bus
 * before the registration events fire.
 */
package com.brabemex.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.brabemex.arcane.ArcaneScribingMenu;
import com.brabemex.arcane.ArcaneScribingScreen;
import com.brabemex.combat.CombatAction;
import com.brabemex.menu.GearForgeMenu;
import com.brabemex.menu.StableHorseMenu;
import com.brabemex.network.CombatActionPayload;
import com.brabemex.network.SorterActionPayload;
import com.brabemex.network.SummonPersonalHorsePayload;
import com.brabemex.reforge.BreakerMenu;
import com.brabemex.reforge.BreakerScreen;
import com.brabemex.reforge.ReconstructorMenu;
import com.brabemex.reforge.ReconstructorScreen;
import com.brabemex.registry.ModEntities;
import com.brabemex.registry.ModMenus;
import com.brabemex.sorter.SorterAction;

import java.util.function.Predicate;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.common.NeoForge;

public final class BrabeMexClient {
    private BrabeMexClient() {
    }

    /**
     * Groups every key below in the controls list. It must be registered through registerCategory
     * before the keys that name it, which registerKeyMappings does first.
     */
    public static final KeyMapping.Category CATEGORY =
            new KeyMapping.Category(Identifier.fromNamespaceAndPath("brabemex", "hub_villages"));

    /**
     * Defaults to Z. The IN_GAME conflict context makes it apply only when no screen is open, so
     * it can share a key with GUI bindings.
     */
    public static final KeyMapping SUMMON_PERSONAL_HORSE = new KeyMapping(
            "key.brabemex.summon_personal_horse",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_Z,
            CATEGORY);
    /**
     * Dash defaults to left Alt. Its direction is not part of the binding; it comes from the
     * movement keys held when the click is consumed.
     */
    public static final KeyMapping COMBAT_DASH = new KeyMapping(
            "key.brabemex.combat_dash",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_LALT,
            CATEGORY);
    public static final KeyMapping COMBAT_SKILL_1 = new KeyMapping(
            "key.brabemex.combat_skill_1",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_R,
            CATEGORY);
    public static final KeyMapping COMBAT_SKILL_2 = new KeyMapping(
            "key.brabemex.combat_skill_2",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_V,
            CATEGORY);
    /**
     * The five sorter keys use the UNIVERSAL context so they can still match while a container
     * screen is open. They start unbound (UNKNOWN), so they do nothing until the player assigns
     * them.
     */
    public static final KeyMapping SORT_OPEN_CONTAINER = new KeyMapping(
            "key.brabemex.sort_open_container",
            KeyConflictContext.UNIVERSAL,
            InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(),
            CATEGORY);
    public static final KeyMapping TAKE_SIMILAR_FROM_CONTAINER = new KeyMapping(
            "key.brabemex.take_similar_from_container",
            KeyConflictContext.UNIVERSAL,
            InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(),
            CATEGORY);
    public static final KeyMapping DEPOSIT_SIMILAR_TO_CONTAINER = new KeyMapping(
            "key.brabemex.deposit_similar_to_container",
            KeyConflictContext.UNIVERSAL,
            InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(),
            CATEGORY);
    public static final KeyMapping DUMP_TO_CONTAINER = new KeyMapping(
            "key.brabemex.dump_to_container",
            KeyConflictContext.UNIVERSAL,
            InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(),
            CATEGORY);
    public static final KeyMapping DUMP_TO_PLAYER = new KeyMapping(
            "key.brabemex.dump_to_player",
            KeyConflictContext.UNIVERSAL,
            InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(),
            CATEGORY);

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(BrabeMexClient::registerKeyMappings);
        modEventBus.addListener(BrabeMexClient::registerMenuScreens);
        modEventBus.addListener(BrabeMexClient::registerEntityRenderers);
        modEventBus.addListener(BrabeMexClient::registerGuiLayers);
        modEventBus.addListener(BrabeMexClient::registerItemDecorations);
        NeoForge.EVENT_BUS.register(ClientBusEvents.class);
        NeoForge.EVENT_BUS.register(ContainerButtonOverlay.class);
    }

    private static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.registerCategory(CATEGORY);
        event.register(SUMMON_PERSONAL_HORSE);
        event.register(COMBAT_DASH);
        event.register(COMBAT_SKILL_1);
        event.register(COMBAT_SKILL_2);
        event.register(SORT_OPEN_CONTAINER);
        event.register(TAKE_SIMILAR_FROM_CONTAINER);
        event.register(DEPOSIT_SIMILAR_TO_CONTAINER);
        event.register(DUMP_TO_CONTAINER);
        event.register(DUMP_TO_PLAYER);
    }

    private static void registerMenuScreens(RegisterMenuScreensEvent event) {
        // The explicit parameter types pin each lambda to the menu type of the matching ModMenus
        // entry, so each menu opens its own screen class.
        event.register(ModMenus.STABLE_HORSE.get(), (StableHorseMenu menu, net.minecraft.world.entity.player.Inventory inventory, net.minecraft.network.chat.Component title) -> new StableHorsePreviewScreen(menu, inventory, title));
        event.register(ModMenus.GEAR_FORGE.get(), (GearForgeMenu menu, net.minecraft.world.entity.player.Inventory inventory, net.minecraft.network.chat.Component title) -> new GearForgeScreen(menu, inventory, title));
        event.register(ModMenus.BREAKER.get(), (BreakerMenu menu, net.minecraft.world.entity.player.Inventory inventory, net.minecraft.network.chat.Component title) -> new BreakerScreen(menu, inventory, title));
        event.register(ModMenus.RECONSTRUCTOR.get(), (ReconstructorMenu menu, net.minecraft.world.entity.player.Inventory inventory, net.minecraft.network.chat.Component title) -> new ReconstructorScreen(menu, inventory, title));
        event.register(ModMenus.ARCANE_SCRIBING.get(), (ArcaneScribingMenu menu, net.minecraft.world.entity.player.Inventory inventory, net.minecraft.network.chat.Component title) -> new ArcaneScribingScreen(menu, inventory, title));
    }

    private static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Binds the vanilla chest block entity type to ColoredChestRenderer and the Wanderer
        // entity to its renderer.
        event.registerBlockEntityRenderer(BlockEntityType.CHEST, ColoredChestRenderer::new);
        event.registerEntityRenderer(ModEntities.WANDERER.get(), WandererRenderer::new);
    }

    private static void registerGuiLayers(RegisterGuiLayersEvent event) {
        NearestHubHud.registerLayer(event);
        MobPowerNameplate.registerLayer(event);
        CombatHud.registerLayer(event);
    }

    private static void registerItemDecorations(RegisterItemDecorationsEvent event) {
        // Attaches the same decorator instance to every item present in the item registry when
        // this event fires.
        for (Item item : BuiltInRegistries.ITEM) {
            event.register(item, RpgDurabilityItemDecorator.INSTANCE);
        }
    }

    // Game-bus listeners for key bindings, combat input and screen focus handling.
    public static final class ClientBusEvents {
        private ClientBusEvents() {
        }

        /**
         * Set together when a click focuses a button or slider, and cleared together. The widget
         * is only checked while mouseFocusedScreen is the screen raising the event.
         */
        private static Screen mouseFocusedScreen;
        private static GuiEventListener mouseFocusedWidget;
        /**
         * Attack key state from the previous polled tick, used to send one basic attack per press
         * rather than one per tick held.
         */
        private static boolean attackWasDown;

        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            // Drained before the screen check, so queued summon clicks are sent whether or not a
            // screen is open.
            while (SUMMON_PERSONAL_HORSE.consumeClick()) {
                ClientPacketDistributor.sendToServer(SummonPersonalHorsePayload.INSTANCE);
            }
            Minecraft minecraft = Minecraft.getInstance();
            // With a screen open, combat and sorter keys are not polled here; their queued clicks
            // wait for a tick with no screen. Resetting attackWasDown means an attack button still
            // held when the screen closes counts as a new press on the next tick.
            if (minecraft.screen != null) {
                attackWasDown = false;
                return;
            }
            boolean attackDown = minecraft.options.keyAttack.isDown();
            // Rising-edge check: holding attack for five ticks gives true only on the first tick,
            // so exactly one BASIC_ATTACK is sent. The null player check skips sending before the
            // player exists.
            if (attackDown && !attackWasDown && minecraft.player != null) {
                ClientPacketDistributor.sendToServer(new CombatActionPayload(CombatAction.BASIC_ATTACK));
            }
            attackWasDown = attackDown;
            while (COMBAT_DASH.consumeClick()) {
                // forward comes from up/down and strafe from right/left. Holding W and D gives
                // forward 1 and strafe 1. Holding no movement keys, or only opposite pairs, gives
                // 0 and 0, so that click is consumed and discarded. The payload takes strafe
                // before forward.
                float forward = movementInput(minecraft.options.keyUp.isDown(), minecraft.options.keyDown.isDown());
                float strafe = movementInput(minecraft.options.keyRight.isDown(), minecraft.options.keyLeft.isDown());
                if (forward == 0.0F && strafe == 0.0F) {
                    continue;
                }
                ClientPacketDistributor.sendToServer(new CombatActionPayload(CombatAction.DASH, strafe, forward));
            }
            while (COMBAT_SKILL_1.consumeClick()) {
                ClientPacketDistributor.sendToServer(new CombatActionPayload(CombatAction.RUSH_STRIKE));
            }
            while (COMBAT_SKILL_2.consumeClick()) {
                ClientPacketDistributor.sendToServer(new CombatActionPayload(CombatAction.CRESCENT_CLEAVE));
            }
            // Handles the sorter keys when no screen is open. sendSorterAction accepts a null
            // screen, so these requests use the player's current containerMenu.
            while (SORT_OPEN_CONTAINER.consumeClick()) {
                sendSorterAction(SorterAction.SORT);
            }
            while (TAKE_SIMILAR_FROM_CONTAINER.consumeClick()) {
                sendSorterAction(SorterAction.TAKE_SIMILAR);
            }
            while (DEPOSIT_SIMILAR_TO_CONTAINER.consumeClick()) {
                sendSorterAction(SorterAction.DEPOSIT_SIMILAR);
            }
            while (DUMP_TO_CONTAINER.consumeClick()) {
                sendSorterAction(SorterAction.DUMP_TO_CONTAINER);
            }
            while (DUMP_TO_PLAYER.consumeClick()) {
                sendSorterAction(SorterAction.DUMP_TO_PLAYER);
            }
        }

        @SubscribeEvent
        public static void onScreenKeyPressed(ScreenEvent.KeyPressed.Pre event) {
            // On container screens, a matching sorter key is handled before the screen sees it.
            // Cancelling stops the screen from also acting on the same key press.
            if (handleSorterScreenInput(event.getScreen(), keyMapping -> keyMapping.matches(event.getKeyEvent()))) {
                event.setCanceled(true);
            }
        }

        @SubscribeEvent
        public static void onScreenMouseButtonPressed(ScreenEvent.MouseButtonPressed.Pre event) {
            // Same as the key handler, but matched against mouse buttons, since sorter actions may
            // be bound to a mouse button.
            if (handleSorterScreenInput(event.getScreen(), keyMapping -> keyMapping.matchesMouse(event.getMouseButtonEvent()))) {
                event.setCanceled(true);
            }
        }

        /**
         * Runs after the screen has processed the click. A widget is tracked only when the click
         * was handled, the focused element is a button or slider, and the pointer is over it. Any
         * other outcome stops tracking.
         */
        @SubscribeEvent
        public static void onScreenMouseButtonPressed(ScreenEvent.MouseButtonPressed.Post event) {
            if (!event.wasClickHandled()) {
                clearMouseFocusedWidget();
                return;
            }
            GuiEventListener focused = event.getScreen().getFocused();
            if (isTransientMouseFocus(focused) && focused.isMouseOver(event.getMouseX(), event.getMouseY())) {
                mouseFocusedScreen = event.getScreen();
                mouseFocusedWidget = focused;
            } else {
                clearMouseFocusedWidget();
            }
        }

        @SubscribeEvent
        public static void onScreenMouseButtonReleased(ScreenEvent.MouseButtonReleased.Post event) {
            // Checked on both mouse release and every render frame, so focus drops as soon as the
            // pointer moves off, not only on the next click.
            clearMouseFocusIfPointerLeft(event.getScreen(), event.getMouseX(), event.getMouseY());
        }

        @SubscribeEvent
        public static void onScreenRender(ScreenEvent.Render.Pre event) {
            clearMouseFocusIfPointerLeft(event.getScreen(), event.getMouseX(), event.getMouseY());
        }

        @SubscribeEvent
        public static void onScreenClosing(ScreenEvent.Closing event) {
            // Only clears when the tracked screen closes; closing some other screen leaves the
            // tracking in place.
            if (event.getScreen() == mouseFocusedScreen) {
                clearMouseFocusedWidget();
            }
        }

        @SubscribeEvent
        public static void onScreenOpening(ScreenEvent.Opening event) {
            // Any screen opening drops the tracking, because the widget belongs to the previous
            // screen.
            clearMouseFocusedWidget();
        }

        // Buttons and sliders focused by a click lose focus again once the pointer leaves them.
        private static boolean isTransientMouseFocus(GuiEventListener listener) {
            return listener instanceof AbstractButton || listener instanceof AbstractSliderButton;
        }

        private static void clearMouseFocusIfPointerLeft(Screen screen, double mouseX, double mouseY) {
            // Skipping while dragging lets a slider keep focus when a drag carries the pointer
            // outside its bounds.
            if (screen != mouseFocusedScreen || mouseFocusedWidget == null || screen.isDragging()) {
                return;
            }
            // If focus has already moved elsewhere, for example by keyboard or another click,
            // tracking stops without touching the screen's focus.
            if (screen.getFocused() != mouseFocusedWidget) {
                clearMouseFocusedWidget();
                return;
            }
            // The widget still has focus and the pointer is off it, so focus is removed from the
            // screen and tracking ends.
            if (!mouseFocusedWidget.isMouseOver(mouseX, mouseY)) {
                screen.setFocused(null);
                clearMouseFocusedWidget();
            }
        }

        private static void clearMouseFocusedWidget() {
            mouseFocusedScreen = null;
            mouseFocusedWidget = null;
        }

        /**
         * Returns true as soon as a sorter binding matches on a container screen, which cancels
         * the event. This holds even if sendSorterAction then sends nothing because of its own
         * guard.
         */
        private static boolean handleSorterScreenInput(Screen screen, Predicate<KeyMapping> matcher) {
            if (!(screen instanceof AbstractContainerScreen<?>)) {
                return false;
            }
            SorterAction action = sorterActionFor(matcher);
            if (action == null) {
                return false;
            }
            sendSorterAction(action);
            return true;
        }

        /**
         * Bindings are tested in a fixed order and the first match wins. If SORT and TAKE_SIMILAR
         * share a key, only SORT is sent. null means no sorter binding matched.
         */
        private static SorterAction sorterActionFor(Predicate<KeyMapping> matcher) {
            if (matcher.test(SORT_OPEN_CONTAINER)) {
                return SorterAction.SORT;
            }
            if (matcher.test(TAKE_SIMILAR_FROM_CONTAINER)) {
                return SorterAction.TAKE_SIMILAR;
            }
            if (matcher.test(DEPOSIT_SIMILAR_TO_CONTAINER)) {
                return SorterAction.DEPOSIT_SIMILAR;
            }
            if (matcher.test(DUMP_TO_CONTAINER)) {
                return SorterAction.DUMP_TO_CONTAINER;
            }
            if (matcher.test(DUMP_TO_PLAYER)) {
                return SorterAction.DUMP_TO_PLAYER;
            }
            return null;
        }

        private static float movementInput(boolean positive, boolean negative) {
            // Equal inputs cover both pressed and neither pressed, and both give 0. Otherwise the
            // result is 1 for positive and -1 for negative.
            if (positive == negative) {
                return 0.0F;
            }
            return positive ? 1.0F : -1.0F;
        }

        private static void sendSorterAction(SorterAction action) {
            Minecraft minecraft = Minecraft.getInstance();
            // Requires a player with a menu. The screen must be either absent or a container
            // screen, so sorter requests are not sent from other screens such as chat or pause.
            if (minecraft.player == null
                    || minecraft.player.containerMenu == null
                    || minecraft.screen != null && !(minecraft.screen instanceof AbstractContainerScreen<?>)) {
                return;
            }
            // SORT calls activateSortPresetForRequest, while every other action only reads
            // currentSortPreset. Mode and direction travel in the payload in both cases.
            ContainerButtonOverlay.SortPreset preset = action == SorterAction.SORT
                    ? ContainerButtonOverlay.activateSortPresetForRequest()
                    : ContainerButtonOverlay.currentSortPreset();
            // Identifies the target menu by the containerId of the player's open menu at the
            // moment of sending.
            ClientPacketDistributor.sendToServer(new SorterActionPayload(
                    minecraft.player.containerMenu.containerId,
                    action,
                    preset.mode(),
                    preset.direction()));
        }
    }
}
