// Stand-in for the host's own commands and the player's actions, as the smallest set the console needs to reach every job of the mod.
package net.minecraft.server;

import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.JsonOps;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.UseItemOnBlockEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

/**
 * Registers, on the dispatcher the host passes in, operator-only copies of a few of the game's
 * commands, plus player-only commands that stand in for client actions such as using, attacking,
 * breaking and clicking slots. Each action command posts the NeoForge event the game would post
 * and stops when it is cancelled, before calling the block, item, entity or menu code. Results and
 * listings go back through sendSuccess, and bad input raises CommandSyntaxException.
 */
public final class VanillaCommands {
    private static final int COORD = 30_000_000;
    // How far the player reaches for "use entity" and "attack" without a type, and how far "kill" reaches.
    private static final double REACH = 6.0D;
    private static final double KILL_RANGE = 64.0D;

    private VanillaCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> d) {
        d.register(Commands.literal("give").requires(VanillaCommands::op).then(Commands.argument("item", StringArgumentType.word())
                .executes(c -> give(c, 1)).then(Commands.argument("count", IntegerArgumentType.integer(1, 6400))
                        .executes(c -> give(c, IntegerArgumentType.getInteger(c, "count"))))));
        // Coordinates are whole numbers and the entity stands at the bottom center of that block,
        // where the game's /summon takes exact and relative coordinates.
        d.register(Commands.literal("summon").requires(VanillaCommands::op).then(Commands.argument("entity", StringArgumentType.word())
                .executes(c -> summon(c, c.getSource().getPlayerOrException().position()))
                .then(xyz(c -> summon(c, Vec3.atBottomCenterOf(pos(c)))))));
        d.register(Commands.literal("setblock").requires(VanillaCommands::op).then(Commands.argument("x", IntegerArgumentType.integer(-COORD, COORD))
                .then(Commands.argument("y", IntegerArgumentType.integer(-COORD, COORD)).then(Commands.argument("z", IntegerArgumentType.integer(-COORD, COORD))
                        .then(Commands.argument("block", StringArgumentType.word()).executes(VanillaCommands::setblock))))));
        // Only whole-block targets are taken and only the player is moved; the game's /tp takes
        // exact coordinates and target selectors.
        d.register(Commands.literal("tp").requires(VanillaCommands::op).then(xyz(c -> {
            Vec3 to = Vec3.atBottomCenterOf(pos(c));
            c.getSource().getPlayerOrException().teleportTo(to.x, to.y, to.z);
            return 1;
        })));
        // Only a number of ticks is accepted, not the game's named times or units, and every level
        // gets the same time.
        d.register(Commands.literal("time").requires(VanillaCommands::op).then(Commands.literal("set")
                .then(Commands.argument("time", IntegerArgumentType.integer(0, Integer.MAX_VALUE)).executes(c -> {
                    for (ServerLevel level : c.getSource().getServer().getAllLevels()) {
                        level.setDayTime(IntegerArgumentType.getInteger(c, "time"));
                    }
                    return 1;
                }))));
        // Without an argument this kills the nearest non-player entity within 64 blocks, whereas
        // the game's /kill kills whoever runs it; @e here also spares players.
        d.register(Commands.literal("kill").requires(VanillaCommands::op).executes(c -> kill(c, "nearest"))
                .then(Commands.argument("target", StringArgumentType.word()).executes(c -> kill(c, StringArgumentType.getString(c, "target")))));
        // There is no target argument: the effect always goes to the player who runs it, while the
        // game's /effect give names its targets first.
        d.register(Commands.literal("effect").requires(VanillaCommands::op).then(Commands.literal("give")
                .then(Commands.argument("effect", StringArgumentType.word()).executes(c -> effect(c, 30, 0))
                        .then(Commands.argument("seconds", IntegerArgumentType.integer(1, 1_000_000)).executes(c -> effect(c, IntegerArgumentType.getInteger(c, "seconds"), 0))
                                .then(Commands.argument("amplifier", IntegerArgumentType.integer(0, 255))
                                        .executes(c -> effect(c, IntegerArgumentType.getInteger(c, "seconds"), IntegerArgumentType.getInteger(c, "amplifier"))))))));
        d.register(Commands.literal("gamemode").requires(VanillaCommands::op).then(Commands.argument("mode", StringArgumentType.word()).executes(c -> {
            GameType mode;
            try {
                mode = GameType.valueOf(StringArgumentType.getString(c, "mode").toUpperCase());
            } catch (IllegalArgumentException e) {
                throw new CommandSyntaxException("Unknown game mode: " + StringArgumentType.getString(c, "mode"));
            }
            c.getSource().getPlayerOrException().setGameMode(mode);
            return 1;
        })));
        d.register(Commands.literal("place").requires(VanillaCommands::op).then(Commands.literal("structure")
                .then(Commands.argument("id", StringArgumentType.word()).executes(VanillaCommands::placeStructure))));

        // The player's own actions, which the real client turns into packets and the server into events.
        d.register(Commands.literal("use")
                .then(Commands.literal("block").then(xyz(VanillaCommands::useBlock)))
                .then(Commands.literal("item").executes(VanillaCommands::useItem))
                .then(Commands.literal("entity").executes(c -> useEntity(c, null))
                        .then(Commands.argument("type", StringArgumentType.word()).executes(c -> useEntity(c, StringArgumentType.getString(c, "type"))))));
        d.register(Commands.literal("attack").executes(c -> attack(c, null))
                .then(Commands.argument("type", StringArgumentType.word()).executes(c -> attack(c, StringArgumentType.getString(c, "type")))));
        d.register(Commands.literal("break").then(xyz(VanillaCommands::breakBlock)));
        d.register(Commands.literal("look").then(xyz(c -> {
            ServerPlayer player = c.getSource().getPlayerOrException();
            Vec3 to = Vec3.atCenterOf(pos(c)).subtract(player.getEyePosition());
            player.setYRot((float) Math.toDegrees(Math.atan2(-to.x, to.z)));
            player.setXRot((float) Math.toDegrees(-Math.atan2(to.y, Math.sqrt(to.x * to.x + to.z * to.z))));
            return 1;
        })));
        d.register(Commands.literal("sneak").executes(c -> {
            ServerPlayer player = c.getSource().getPlayerOrException();
            player.setShiftKeyDown(!player.isShiftKeyDown());
            tell(c, player.isShiftKeyDown() ? "Sneaking" : "Not sneaking");
            return 1;
        }));
        d.register(Commands.literal("select").then(Commands.argument("slot", IntegerArgumentType.integer(0, 8)).executes(c -> {
            c.getSource().getPlayerOrException().getInventory().setSelectedSlot(IntegerArgumentType.getInteger(c, "slot"));
            return 1;
        })));
        d.register(Commands.literal("click")
                .then(Commands.literal("button").then(Commands.argument("id", IntegerArgumentType.integer(0, Integer.MAX_VALUE)).executes(c -> {
                    ServerPlayer player = c.getSource().getPlayerOrException();
                    AbstractContainerMenu menu = player.containerMenu;
                    if (menu.stillValid(player) && menu.clickMenuButton(player, IntegerArgumentType.getInteger(c, "id"))) {
                        menu.broadcastChanges();
                    }
                    return 1;
                })))
                .then(Commands.literal("slot").then(Commands.argument("slot", IntegerArgumentType.integer(-999, 1000)).executes(c -> clickSlot(c, 0, false))
                        .then(Commands.argument("button", IntegerArgumentType.integer(0, 1)).executes(c -> clickSlot(c, IntegerArgumentType.getInteger(c, "button"), false))
                                .then(Commands.literal("quick").executes(c -> clickSlot(c, IntegerArgumentType.getInteger(c, "button"), true)))))));
        d.register(Commands.literal("close").executes(c -> {
            c.getSource().getPlayerOrException().closeContainer();
            return 1;
        }));
        d.register(Commands.literal("respawn").executes(c -> {
            ServerPlayer player = c.getSource().getPlayerOrException();
            if (!player.isDeadOrDying()) {
                throw new CommandSyntaxException("You are not dead");
            }
            player.respawn();
            // Respawn is always at the join point, never at a bed or the level's spawn as in the
            // game.
            player.teleportTo(0.5D, Host.SPAWN_Y, 0.5D);
            return 1;
        }));
        d.register(Commands.literal("print").then(Commands.literal("menu").executes(VanillaCommands::printMenu))
                .then(Commands.literal("tab").then(Commands.argument("id", StringArgumentType.word()).executes(VanillaCommands::printTab))));
        d.register(Commands.literal("inventory").executes(VanillaCommands::printInventory));
    }

    private static boolean op(CommandSourceStack source) {
        return source.getPlayer() == null || source.getPlayer().getPermissionLevel() >= 2;
    }

    private static ArgumentBuilder<CommandSourceStack, ?> xyz(Command<CommandSourceStack> command) {
        return Commands.argument("x", IntegerArgumentType.integer(-COORD, COORD))
                .then(Commands.argument("y", IntegerArgumentType.integer(-COORD, COORD)).then(Commands.argument("z", IntegerArgumentType.integer(-COORD, COORD)).executes(command)));
    }

    private static BlockPos pos(CommandContext<CommandSourceStack> c) {
        return new BlockPos(IntegerArgumentType.getInteger(c, "x"), IntegerArgumentType.getInteger(c, "y"), IntegerArgumentType.getInteger(c, "z"));
    }

    private static <T> T lookup(Registry<T> registry, String id, String what) throws CommandSyntaxException {
        Identifier key = Identifier.read(id).result().orElseThrow(() -> new CommandSyntaxException("Invalid id: " + id));
        return registry.getOptional(key).orElseThrow(() -> new CommandSyntaxException("Unknown " + what + ": " + id));
    }

    private static void tell(CommandContext<CommandSourceStack> c, String text) {
        c.getSource().sendSuccess(() -> Component.literal(text), false);
    }

    // <item> or, in the game's item syntax, <item>[<component>=<value>] with one component (its value read as JSON).
    private static int give(CommandContext<CommandSourceStack> c, int count) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        String[] parts = StringArgumentType.getString(c, "item").split("[\\[=]", 3);
        Item item = lookup(BuiltInRegistries.ITEM, parts[0], "item");
        ItemStack stack = new ItemStack(item, count);
        if (parts.length == 3 && parts[2].endsWith("]")) {
            JsonObject json = ItemStack.CODEC.encodeStart(JsonOps.INSTANCE, stack).getOrThrow().getAsJsonObject();
            JsonObject components = new JsonObject();
            components.add(Identifier.parse(parts[1]).toString(), JsonParser.parseString(parts[2].substring(0, parts[2].length() - 1)));
            json.add("components", components);
            stack = ItemStack.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow(CommandSyntaxException::new);
        } else if (parts.length > 1) {
            throw new CommandSyntaxException("Expected <item>[<component>=<value>]");
        }
        Component name = stack.getHoverName();
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
        tell(c, "Gave " + count + " [" + name.getString() + "] to " + player.getName().getString());
        return count;
    }

    private static int summon(CommandContext<CommandSourceStack> c, Vec3 at) throws CommandSyntaxException {
        EntityType<?> type = lookup(BuiltInRegistries.ENTITY_TYPE, StringArgumentType.getString(c, "entity"), "entity");
        ServerLevel level = c.getSource().getLevel();
        Entity entity = type.create(level, EntitySpawnReason.COMMAND);
        if (entity == null) {
            throw new CommandSyntaxException("Unable to summon entity");
        }
        entity.snapTo(at);
        if (entity instanceof Mob mob) {
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(entity.blockPosition()), EntitySpawnReason.COMMAND, null);
        }
        if (!level.addFreshEntity(entity)) {
            throw new CommandSyntaxException("Unable to summon entity");
        }
        tell(c, "Summoned new " + entity.getName().getString());
        return 1;
    }

    // <block> or, with the one field of block-entity data the stand-in reads, <block>{LootTable:"<loot table id>"}.
    private static int setblock(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        String[] parts = StringArgumentType.getString(c, "block").split("\\{LootTable:\"|\"}$");
        BlockState state;
        try {
            state = BlockState.parse(parts[0]);
        } catch (IllegalArgumentException e) {
            throw new CommandSyntaxException(e.getMessage());
        }
        BlockPos pos = pos(c);
        if (!c.getSource().getLevel().setBlock(pos, state, 3)) {
            throw new CommandSyntaxException("Could not set the block");
        }
        if (parts.length > 1 && c.getSource().getLevel().getBlockEntity(pos) instanceof ChestBlockEntity chest) {
            chest.setLootTable(Identifier.parse(parts[1]));
        }
        tell(c, "Changed the block at " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ());
        return 1;
    }

    // "nearest": the nearest non-player entity; "@s": the player; "@e": every non-player entity; else an entity type id.
    private static int kill(CommandContext<CommandSourceStack> c, String target) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        ServerLevel level = player.level();
        List<Entity> victims;
        if (target.equals("@s")) {
            victims = List.of(player);
        } else if (target.equals("nearest")) {
            victims = nearby(player, KILL_RANGE, e -> !(e instanceof Player)).stream().limit(1).toList();
        } else if (target.equals("@e")) {
            victims = nearby(player, KILL_RANGE, e -> !(e instanceof Player));
        } else {
            EntityType<?> type = lookup(BuiltInRegistries.ENTITY_TYPE, target, "entity");
            victims = nearby(player, KILL_RANGE, e -> e.getType() == type);
        }
        if (victims.isEmpty()) {
            throw new CommandSyntaxException("No entity was found");
        }
        for (Entity victim : victims) {
            victim.kill(level);
        }
        tell(c, victims.size() == 1 ? "Killed " + victims.getFirst().getName().getString() : "Killed " + victims.size() + " entities");
        return victims.size();
    }

    private static int effect(CommandContext<CommandSourceStack> c, int seconds, int amplifier) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        MobEffect effect = lookup(BuiltInRegistries.MOB_EFFECT, StringArgumentType.getString(c, "effect"), "effect");
        if (!player.addEffect(new MobEffectInstance(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect), seconds * 20, amplifier))) {
            throw new CommandSyntaxException("Unable to apply this effect");
        }
        tell(c, "Applied effect " + StringArgumentType.getString(c, "effect") + " to " + player.getName().getString());
        return 1;
    }

    // Records a start of the structure around the player, as world generation would, then rebinds the tags so it joins its tags.
    private static int placeStructure(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        Identifier id = Identifier.read(StringArgumentType.getString(c, "id")).result()
                .orElseThrow(() -> new CommandSyntaxException("Invalid id: " + StringArgumentType.getString(c, "id")));
        BlockPos at = player.blockPosition();
        // The box reaches 32 blocks each way horizontally and from 16 below to 32 above the
        // player; no blocks are generated, unlike the game's /place structure.
        player.level().structureManager().place(id, new BoundingBox(at.getX() - 32, at.getY() - 16, at.getZ() - 32, at.getX() + 32, at.getY() + 32, at.getZ() + 32));
        try {
            Host.loadTags();
        } catch (java.io.IOException e) {
            throw new CommandSyntaxException("Could not read tags: " + e.getMessage());
        }
        tell(c, "Placed structure " + id + " at " + at.getX() + ", " + at.getY() + ", " + at.getZ());
        return 1;
    }

    // Right-click on a block: RightClickBlock, then UseItemOnBlockEvent, then the block's use; a held block item that is
    // not used up by the block is placed on top (EntityPlaceEvent may undo it).
    private static int useBlock(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        ServerLevel level = player.level();
        BlockPos pos = pos(c);
        ItemStack held = player.getMainHandItem();
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos)).isCanceled()
                || NeoForge.EVENT_BUS.post(new UseItemOnBlockEvent(level, player, pos, Direction.UP, held)).isCanceled()) {
            return 0;
        }
        BlockState state = level.getBlockState(pos);
        boolean sneakingWithItem = player.isSecondaryUseActive() && !held.isEmpty();
        // The hit is always on the top face at the block's center, where the game uses the face
        // and point the player aims at.
        if (!sneakingWithItem && state.useWithoutItem(level, player, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)) != InteractionResult.PASS) {
            return 1;
        }
        // Only block items do anything once the block passes; the game would also call any other
        // held item's useOn.
        if (held.getItem() instanceof BlockItem blockItem) {
            BlockPos target = state.canBeReplaced() ? pos : pos.above();
            BlockState before = level.getBlockState(target);
            if (!before.canBeReplaced()) {
                return 0;
            }
            // The default state is placed, not the state the game would derive from the placement
            // context, such as facing.
            BlockState placed = blockItem.getBlock().defaultBlockState();
            level.setBlock(target, placed, 3);
            if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, target, placed, player)).isCanceled()) {
                level.setBlock(target, before, 3);
                return 0;
            }
            if (!player.hasInfiniteMaterials()) {
                held.shrink(1);
            }
        }
        return 1;
    }

    private static int useItem(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND)).isCanceled()) {
            return 0;
        }
        return player.getMainHandItem().getItem().use(player.level(), player, InteractionHand.MAIN_HAND) == InteractionResult.PASS ? 0 : 1;
    }

    private static int useEntity(CommandContext<CommandSourceStack> c, String type) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        Entity target = target(player, type);
        tell(c, "Using " + target.getName().getString() + " at " + target.blockPosition().toShortString());
        if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(player, InteractionHand.MAIN_HAND, target)).isCanceled()
                || NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, target)).isCanceled()) {
            return 0;
        }
        return target.interact(player, InteractionHand.MAIN_HAND) == InteractionResult.PASS ? 0 : 1;
    }

    private static int attack(CommandContext<CommandSourceStack> c, String type) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        Entity target = target(player, type);
        if (!NeoForge.EVENT_BUS.post(new AttackEntityEvent(player, target)).isCanceled()) {
            player.attack(target);
        }
        if (target instanceof LivingEntity living) {
            tell(c, "Hit " + target.getName().getString() + ": " + living.getHealth() + " health left");
        }
        return 1;
    }

    // Breaking a block: BreakBlockEvent, then the block goes and its item drops (none in creative).
    private static int breakBlock(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        ServerLevel level = player.level();
        BlockPos pos = pos(c);
        if (level.getBlockState(pos).isAir() || NeoForge.EVENT_BUS.post(new BreakBlockEvent(level, pos, player)).isCanceled()) {
            return 0;
        }
        level.destroyBlock(pos, !player.isCreative());
        return 1;
    }

    private static int clickSlot(CommandContext<CommandSourceStack> c, int button, boolean quick) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        AbstractContainerMenu menu = player.containerMenu;
        int slot = IntegerArgumentType.getInteger(c, "slot");
        if (slot != AbstractContainerMenu.SLOT_CLICKED_OUTSIDE && (slot < 0 || slot >= menu.slots.size())) {
            throw new CommandSyntaxException("No slot " + slot + " in the open menu (" + menu.slots.size() + " slots)");
        }
        if (menu.stillValid(player)) {
            menu.clicked(slot, button, quick ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP, player);
            menu.broadcastChanges();
        }
        return 1;
    }

    private static int printMenu(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        AbstractContainerMenu menu = player.containerMenu;
        String title = menu == player.inventoryMenu ? "inventory" : player.containerTitle == null ? "" : player.containerTitle.getString();
        tell(c, "Menu " + menu.getClass().getSimpleName() + " \"" + title + "\", " + menu.slots.size() + " slots:");
        for (Slot slot : menu.slots) {
            if (slot.hasItem()) {
                tell(c, "  slot " + slot.index + ": " + describe(slot.getItem()));
            }
        }
        if (!menu.getCarried().isEmpty()) {
            tell(c, "  carried: " + describe(menu.getCarried()));
        }
        return menu.slots.size();
    }

    private static int printInventory(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        ServerPlayer player = c.getSource().getPlayerOrException();
        int selected = player.getInventory().getSelectedSlot();
        tell(c, "Inventory (selected hotbar slot " + selected + "):");
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty()) {
                tell(c, "  " + i + ": " + describe(stack));
            }
        }
        return 1;
    }

    // What the creative inventory shows on a tab: its title and its items in order.
    private static int printTab(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
        CreativeModeTab tab = lookup(BuiltInRegistries.CREATIVE_MODE_TAB, StringArgumentType.getString(c, "id"), "creative tab");
        tell(c, "Tab \"" + tab.getDisplayName().getString() + "\", icon " + tab.getIconItem().getHoverName().getString() + ", " + tab.getDisplayItems().size() + " items:");
        tab.getDisplayItems().forEach(stack -> tell(c, "  " + describe(stack)));
        return tab.getDisplayItems().size();
    }

    private static String describe(ItemStack stack) {
        String text = stack.getCount() + " x " + stack.getHoverName().getString() + " (" + BuiltInRegistries.ITEM.getKey(stack.getItem()) + ")";
        return stack.isDamageableItem() ? text + " durability " + (stack.getMaxDamage() - stack.getDamageValue()) + "/" + stack.getMaxDamage() : text;
    }

    // The nearest entity other than the player within reach, or the nearest of the given type within the kill range.
    private static Entity target(ServerPlayer player, String type) throws CommandSyntaxException {
        if (type == null) {
            // Picks by distance in a cube around the player, not by line of sight, unlike the
            // game, which uses the entity the player aims at.
            return nearby(player, REACH, e -> e != player).stream().findFirst()
                    .orElseThrow(() -> new CommandSyntaxException("No entity within reach"));
        }
        EntityType<?> entityType = lookup(BuiltInRegistries.ENTITY_TYPE, type, "entity");
        return nearby(player, KILL_RANGE, e -> e.getType() == entityType).stream().findFirst()
                .orElseThrow(() -> new CommandSyntaxException("No " + type + " nearby"));
    }

    private static List<Entity> nearby(ServerPlayer player, double range, Predicate<Entity> filter) {
        AABB box = new AABB(player.getX() - range, player.getY() - range, player.getZ() - range, player.getX() + range, player.getY() + range, player.getZ() + range);
        return player.level().getEntities(null, box, e -> e.isAlive() && filter.test(e)).stream()
                .sorted(Comparator.comparingDouble(player::distanceToSqr)).toList();
    }
}
