// Stand-in for the host's Player: only the members brabemex uses.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final PlayerEnderChestContainer enderChestInventory = new PlayerEnderChestContainer();
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private int containerCounter;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;
    private int attackStrengthTicker;

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.id());
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
        this.containerMenu = inventoryMenu;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.ATTACK_DAMAGE, 1.0).add(Attributes.MOVEMENT_SPEED, 0.1);
    }

    @Override
    public void tick() {
        super.tick();
        attackStrengthTicker++;
        if (isAlive() && !isSpectator()) {
            for (ItemEntity item : level().getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(1.0D, 0.5D, 1.0D))) {
                item.playerTouch(this);
            }
        }
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.name());
    }

    public Inventory getInventory() {
        return inventory;
    }

    public PlayerEnderChestContainer getEnderChestInventory() {
        return enderChestInventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public boolean isCreative() {
        return abilities.instabuild;
    }

    public boolean hasInfiniteMaterials() {
        return isCreative();
    }

    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    /**
     * The real check also consults the teams' friendly-fire setting; here any other player can be
     * harmed.
     */
    public boolean canHarmPlayer(Player other) {
        return other != this;
    }

    public void resetAttackStrengthTicker() {
        attackStrengthTicker = 0;
    }

    // Players whose game mode makes them invulnerable take no damage but the kill command's.
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // The real player also scales damage that grows with difficulty, and this stub skips that.
        return (!abilities.invulnerable || source.bypassesInvulnerability()) && super.hurtServer(level, source, amount);
    }

    // The player's melee hit: posts nothing itself (the launcher posts AttackEntityEvent first) and hurts with the attack damage.
    public void attack(Entity target) {
        // The real attack scales with attack strength and adds critical hits, sweeps, knockback
        // and enchantments; here the damage is the bare attribute value.
        if (level() instanceof ServerLevel serverLevel) {
            target.hurtServer(serverLevel, damageSources().playerAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
        }
        resetAttackStrengthTicker();
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        int index = inventory.slotFor(slot);
        return index < 0 ? super.getItemBySlot(slot) : inventory.getItem(index);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        int index = inventory.slotFor(slot);
        if (index < 0) {
            super.setItemSlot(slot, stack);
        } else {
            inventory.setItem(index, stack);
        }
    }

    // On death the whole inventory drops (into the death drops).
    @Override
    protected void dropEquipment(ServerLevel level) {
        // The real player keeps its inventory when the keepInventory rule is on; this drops it
        // either way.
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            spawnAtLocation(level, inventory.getItem(slot));
            inventory.setItem(slot, ItemStack.EMPTY);
        }
    }

    // Throws the stack into the level at the player; null when there is nothing to drop.
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) {
        if (stack.isEmpty()) {
            return null;
        }
        // Ignores throwRandomly and gives the item no motion; the real drop throws it forward or
        // scatters it.
        ItemEntity item = new ItemEntity(level(), getX(), getEyePosition().y - 0.3, getZ(), stack);
        item.pickupDelay = 40;
        level().addFreshEntity(item);
        return item;
    }

    // Makes the provider's menu the open one and posts PlayerContainerEvent.Open.
    public OptionalInt openMenu(MenuProvider provider) {
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        containerMenu = menu;
        NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Open(this, menu));
        return OptionalInt.of(containerCounter);
    }

    // Closes the open menu (posting PlayerContainerEvent.Close) and goes back to the inventory menu.
    public void closeContainer() {
        AbstractContainerMenu closing = containerMenu;
        closing.removed(this);
        containerMenu = inventoryMenu;
        if (closing != inventoryMenu) {
            NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Close(this, closing));
        }
    }
}
