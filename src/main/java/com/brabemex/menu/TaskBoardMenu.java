/*
 * Builds a 27-slot Task Board menu for one server player, where every button's icon and lore come
 * from a single HubTaskManager.view snapshot of that player's task state. Clicks are first limited
 * to menu slots and action inputs. After that, Back reopens the hub services menu, Close closes
 * the container, a help click sends a per-slot explanation, and a use click on a task slot runs
 * the matching HubTaskManager operation and sends its message. After help or an operation, the
 * buttons are rebuilt from a fresh view and broadcast, so the display follows whatever the manager
 * changed. The menu stays valid only while the player is in the menu's level and a hub is found
 * nearby.
 */
package com.brabemex.menu;

import com.brabemex.config.BrabeMexConfig;
import com.brabemex.hub.HubInstance;
import com.brabemex.service.HubMessageUtil;
import com.brabemex.service.HubServiceUtil;
import com.brabemex.task.HubTask;
import com.brabemex.task.HubTaskManager;
import com.brabemex.task.HubTaskType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

@Deprecated(forRemoval = false)
public final class TaskBoardMenu extends ReadOnlyHubMenu {
    /**
     * Indices into the 27-slot button container, which is three rows of nine. Slots 10 to 17 sit
     * in the middle row and 22 sits in the centre of the bottom row. Slots not listed here show
     * filler.
     */
    private static final int TITLE_SLOT = 4;
    private static final int CURRENT_SLOT = 10;
    private static final int OFFER_SLOT = 11;
    private static final int ACCEPT_SLOT = 12;
    private static final int TURN_IN_SLOT = 14;
    private static final int ABANDON_SLOT = 15;
    private static final int BACK_SLOT = 16;
    private static final int CLOSE_SLOT = 17;
    private static final int INFO_SLOT = 22;

    /**
     * Holds the button stacks. It is registered as menu slots once, in the constructor, and
     * afterwards only refilled in place by populateButtons.
     */
    private final SimpleContainer buttons = new SimpleContainer(27);
    private final ServerLevel level;
    private final HubInstance hub;

    /**
     * Fills the buttons before registering them as slots, then adds the player's inventory slots.
     * The viewer is used only for the first view and is not stored, so later refreshes use the
     * player passed to clicked.
     */
    public TaskBoardMenu(int containerId, Inventory inventory, ServerLevel level, HubInstance hub, ServerPlayer viewer) {
        super(containerId);
        this.level = level;
        this.hub = hub;
        populateButtons(viewer);
        addReadOnlyMenuSlots(buttons);
        addPlayerInventorySlots(inventory);
    }

    /**
     * The factory ignores the player argument it receives and binds the menu to the player given
     * here, capturing the level and hub for the menu's lifetime.
     */
    public static void open(ServerPlayer player, ServerLevel level, HubInstance hub) {
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, ignored) -> new TaskBoardMenu(containerId, inventory, level, hub, player),
                Component.literal("Task Board")
        ));
    }

    /**
     * Non-server players are never valid. For a server player, all three checks must hold: the
     * same level object as the menu, the stored hub in that level's dimension, and nearbyHub
     * finding a hub within the configured buffer. Any hub it finds counts; it is not compared with
     * the stored hub.
     */
    @Override
    public boolean stillValid(Player player) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return false;
        }
        return serverPlayer.level() == level
                && hub.dimension().equals(level.dimension())
                && HubServiceUtil.nearbyHub(serverPlayer, level, BrabeMexConfig.TASK_HUB_RANGE_BUFFER.get()) != null;
    }

    /**
     * Ignores the click unless it comes from a server player, is an action input, and targets a
     * menu slot. Back and Close are handled before help, so a help click on them does not
     * navigate. Instead it reaches sendHelp, which falls to the general help text.
     */
    @Override
    public void clicked(int slotId, int button, ContainerInput input, Player player) {
        if (!(player instanceof ServerPlayer serverPlayer) || !isMenuActionInput(input) || !isMenuSlot(slotId)) {
            return;
        }
        if (slotId == BACK_SLOT && isUseClick(button, input)) {
            HubServiceMenu.open(serverPlayer, level, hub);
            return;
        }
        if (slotId == CLOSE_SLOT && isUseClick(button, input)) {
            serverPlayer.closeContainer();
            return;
        }
        // Runs for help clicks on any menu slot, including the title, info and filler slots. The
        // refresh afterwards also updates cooldown seconds shown in the lore.
        if (isHelpClick(button, input)) {
            sendHelp(serverPlayer, slotId);
            refresh(serverPlayer);
            return;
        }
        // Any input that is neither help nor use stops here, with no message and no refresh.
        if (!isUseClick(button, input)) {
            return;
        }

        // Only the five task slots map to manager calls. A use click on the title, info or filler
        // slots yields null, so nothing is sent and no refresh happens.
        HubTaskManager.Result result = switch (slotId) {
            case CURRENT_SLOT -> HubTaskManager.current(serverPlayer, level);
            case OFFER_SLOT -> HubTaskManager.offer(serverPlayer, level);
            case ACCEPT_SLOT -> HubTaskManager.accept(serverPlayer, level);
            case TURN_IN_SLOT -> HubTaskManager.turnIn(serverPlayer, level);
            case ABANDON_SLOT -> HubTaskManager.abandon(serverPlayer, level);
            default -> null;
        };
        if (result != null) {
            HubMessageUtil.sendWrapped(serverPlayer, result.message(), false);
            refresh(serverPlayer);
        }
    }

    /**
     * Filling every slot with filler first replaces stacks left from the previous build and covers
     * slots that are never set. One view is fetched per build so all buttons agree on the same
     * state.
     */
    private void populateButtons(ServerPlayer player) {
        fillWithFiller(buttons);
        HubTaskManager.TaskView view = HubTaskManager.view(player, level);

        setButton(TITLE_SLOT, Items.WRITABLE_BOOK.getDefaultInstance(), "Task Board", List.of(
                Component.literal("Delivery, hunt, and ambush tasks with direct rewards."),
                Component.literal("No reputation. No village levels.")
        ));
        // Enabled rules: Current and Abandon need an active task or a pending offer; Offer needs
        // no active task; Accept needs a pending offer and no active task; Turn In needs
        // readyToTurnIn. A disabled button shows gray dye.
        setButton(CURRENT_SLOT, icon(Items.BOOK, view.activeTask().isPresent() || view.pendingOffer().isPresent()), "Current Task", currentLore(view));
        setButton(OFFER_SLOT, icon(Items.PAPER, view.activeTask().isEmpty()), "Offer Task", offerLore(view));
        setButton(ACCEPT_SLOT, icon(Items.LIME_DYE, view.pendingOffer().isPresent() && view.activeTask().isEmpty()), "Accept Offer", acceptLore(view));
        setButton(TURN_IN_SLOT, icon(Items.EMERALD, view.readyToTurnIn()), "Turn In", turnInLore(view));
        setButton(ABANDON_SLOT, icon(Items.RED_DYE, view.activeTask().isPresent() || view.pendingOffer().isPresent()), "Abandon", abandonLore(view));
        setButton(BACK_SLOT, Items.ARROW.getDefaultInstance(), "Back", List.of(Component.literal("Return to Hub Services.")));
        setButton(CLOSE_SLOT, Items.BARRIER.getDefaultInstance(), "Close", List.of(Component.literal("Close this menu.")));
        // The status line reads TASKS_ENABLED on each rebuild, so a config change shows after the
        // next refresh.
        setButton(INFO_SLOT, Items.OAK_SIGN.getDefaultInstance(), "Task Rules", List.of(
                Component.literal(BrabeMexConfig.TASKS_ENABLED.get() ? "Status: enabled." : "Status: disabled by server config."),
                Component.literal("Commands still work: /brabemex task current|offer|accept|turn_in|abandon"),
                Component.literal("Right-click buttons for help.")
        ));
    }

    /**
     * broadcastChanges sends the rebuilt stacks to the client. Without it, the client would keep
     * showing the old icons and lore.
     */
    private void refresh(ServerPlayer player) {
        populateButtons(player);
        broadcastChanges();
    }

    /**
     * Applies the name and lore through HubServiceUtil, then stores the stack in the given button
     * slot, replacing what was there.
     */
    private void setButton(final int slot, final ItemStack stack, final String name, final List<Component> lore) {
        HubServiceUtil.withName(stack, Component.literal(name));
        HubServiceUtil.withLore(stack, lore);
        buttons.setItem(slot, stack);
    }

    /**
     * Returns the item's default stack when enabled, otherwise gray dye. Disabled buttons
     * therefore look alike and are told apart only by their names.
     */
    private static ItemStack icon(final Item item, final boolean enabled) {
        return enabled ? item.getDefaultInstance() : Items.GRAY_DYE.getDefaultInstance();
    }

    /**
     * An active task takes precedence over a pending offer. The objective comes from the view and
     * falls back to the task's own objectiveText. A pending offer always shows progress 0.
     */
    private static List<Component> currentLore(final HubTaskManager.TaskView view) {
        List<Component> lore = new ArrayList<>();
        if (view.activeTask().isPresent()) {
            addTaskLines(lore, "Active", view.activeTask().get(),
                    view.activeObjective().orElse(view.activeTask().get().objectiveText()),
                    view.progress());
        } else if (view.pendingOffer().isPresent()) {
            addTaskLines(lore, "Pending offer", view.pendingOffer().get(),
                    view.pendingObjective().orElse(view.pendingOffer().get().objectiveText()),
                    0);
        } else {
            lore.add(Component.literal("No active task or pending offer."));
        }
        lore.add(Component.literal("Left-click: show current status."));
        return lore;
    }

    /**
     * Checks run in order: active task, then offer cooldown, then pending offer, then a generic
     * prompt. A pending offer during a cooldown therefore shows only the cooldown line.
     */
    private static List<Component> offerLore(final HubTaskManager.TaskView view) {
        List<Component> lore = new ArrayList<>();
        if (view.activeTask().isPresent()) {
            lore.add(Component.literal("You already have an active task."));
        } else if (view.offerCooldownTicks() > 0L) {
            lore.add(Component.literal("Cooldown: " + seconds(view.offerCooldownTicks()) + "s remaining."));
        } else if (view.pendingOffer().isPresent()) {
            addTaskLines(lore, "Pending offer", view.pendingOffer().get(),
                    view.pendingObjective().orElse(view.pendingOffer().get().objectiveText()),
                    0);
        } else {
            lore.add(Component.literal("Generate a delivery, hunt, or distant ambush offer."));
        }
        lore.add(Component.literal("Left-click: offer task."));
        return lore;
    }

    /**
     * Uses the same condition as the Accept icon, so the lore and the icon state always agree.
     */
    private static List<Component> acceptLore(final HubTaskManager.TaskView view) {
        List<Component> lore = new ArrayList<>();
        if (view.pendingOffer().isPresent() && view.activeTask().isEmpty()) {
            addTaskLines(lore, "Ready to accept", view.pendingOffer().get(),
                    view.pendingObjective().orElse(view.pendingOffer().get().objectiveText()),
                    0);
        } else {
            lore.add(Component.literal("No pending offer to accept."));
        }
        lore.add(Component.literal("Left-click: accept pending offer."));
        return lore;
    }

    /**
     * The status word depends on readyToTurnIn. The completion cooldown line appears only when
     * there is an active task.
     */
    private static List<Component> turnInLore(final HubTaskManager.TaskView view) {
        List<Component> lore = new ArrayList<>();
        if (view.activeTask().isPresent()) {
            addTaskLines(lore, view.readyToTurnIn() ? "Ready to turn in" : "In progress",
                    view.activeTask().get(),
                    view.activeObjective().orElse(view.activeTask().get().objectiveText()),
                    view.progress());
            if (view.completionCooldownTicks() > 0L) {
                lore.add(Component.literal("Cooldown: " + seconds(view.completionCooldownTicks()) + "s remaining."));
            }
        } else {
            lore.add(Component.literal("No active task to turn in."));
        }
        lore.add(Component.literal("Left-click: turn in if complete."));
        return lore;
    }

    /**
     * The abandon cooldown line is added even when there is nothing to abandon.
     */
    private static List<Component> abandonLore(final HubTaskManager.TaskView view) {
        List<Component> lore = new ArrayList<>();
        if (view.activeTask().isPresent()) {
            lore.add(Component.literal("Abandon active task."));
        } else if (view.pendingOffer().isPresent()) {
            lore.add(Component.literal("Discard pending offer."));
        } else {
            lore.add(Component.literal("No task to abandon."));
        }
        if (view.abandonCooldownTicks() > 0L) {
            lore.add(Component.literal("Cooldown: " + seconds(view.abandonCooldownTicks()) + "s remaining."));
        }
        lore.add(Component.literal("Left-click: abandon."));
        lore.add(Component.literal("Right-click: warning only."));
        return lore;
    }

    /**
     * Adds five fixed lines, plus one extra note for DELIVERY and AMBUSH tasks; other task types
     * get no note. With progress 3 and requiredCount 10, the progress line reads "Progress:
     * 3/10.".
     */
    private static void addTaskLines(final List<Component> lore,
                                     final String status,
                                     final HubTask task,
                                     final String objective,
                                     final int progress) {
        lore.add(Component.literal("Status: " + status + "."));
        lore.add(Component.literal("Type: " + task.type().displayName() + "."));
        lore.add(Component.literal("Objective: " + objective + "."));
        lore.add(Component.literal("Progress: " + progress + "/" + task.requiredCount() + "."));
        lore.add(Component.literal("Reward: " + task.rewardEmeralds() + " emeralds."));
        if (task.type() == HubTaskType.DELIVERY) {
            lore.add(Component.literal("Delivery items are removed on turn-in."));
        } else if (task.type() == HubTaskType.AMBUSH) {
            lore.add(Component.literal("Travel to the lead; the ambush appears nearby."));
        }
    }

    /**
     * Sends text only and changes no task state; this is why right-clicking Abandon is only a
     * warning. Every slot without its own case, including Back and Close, gets
     * HubTaskManager.help().
     */
    private static void sendHelp(final ServerPlayer player, final int slotId) {
        Component message = switch (slotId) {
            case CURRENT_SLOT -> Component.literal("Shows your active task, pending offer, progress, and reward.");
            case OFFER_SLOT -> Component.literal("Generates a pending delivery, hunt, or distant ambush task offer if you do not have an active task.");
            case ACCEPT_SLOT -> Component.literal("Accepts the pending offer. You can have one active task at a time.");
            case TURN_IN_SLOT -> Component.literal("Completes your active task if requirements are met. Delivery turn-in removes required items.");
            case ABANDON_SLOT -> Component.literal("Warning: left-click abandons your active task or pending offer.");
            default -> HubTaskManager.help();
        };
        HubMessageUtil.sendWrapped(player, message, false);
    }

    /**
     * Converts ticks to seconds at 20 ticks per second and rounds up, so any fraction counts as a
     * whole second. For example, 21 ticks gives 1.05, which shows as 2, and 20 ticks shows as 1.
     * Callers pass only positive tick counts.
     */
    private static String seconds(final long ticks) {
        return Long.toString((long) Math.ceil(ticks / 20.0D));
    }
}
