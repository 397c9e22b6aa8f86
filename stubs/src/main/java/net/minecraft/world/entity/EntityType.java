// Stand-in for the host's EntityType: only the members brabemex uses.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    /**
     * Every hostile type here builds a plain Monster with the one shared attribute set, so none
     * has the game's own class, behaviour or stats.
     */
    public static final EntityType<Monster> BLAZE = register("blaze", Builder.of(Monster::new, MobCategory.MONSTER).sized(0.6F, 1.8F), Monster.createMonsterAttributes());
    public static final EntityType<Monster> BREEZE = register("breeze", Builder.of(Monster::new, MobCategory.MONSTER).sized(0.6F, 1.77F), Monster.createMonsterAttributes());
    public static final EntityType<Monster> CREEPER = register("creeper", Builder.of(Monster::new, MobCategory.MONSTER).sized(0.6F, 1.7F), Monster.createMonsterAttributes());
    public static final EntityType<Monster> DROWNED = register("drowned", Builder.of(Monster::new, MobCategory.MONSTER).sized(0.6F, 1.95F), Monster.createMonsterAttributes());
    public static final EntityType<Monster> ELDER_GUARDIAN = register("elder_guardian", Builder.of(Monster::new, MobCategory.MONSTER).sized(2.0F, 2.0F), Monster.createMonsterAttributes());
    public static final EntityType<Monster> ENDERMAN = register("enderman", Builder.of(Monster::new, MobCategory.MONSTER).sized(0.6F, 2.9F), Monster.createMonsterAttributes());
    public static final EntityType<Monster> EVOKER = register("evoker", Builder.of(Monster::new, MobCategory.MONSTER).sized(0.6F, 1.95F), Monster.createMonsterAttributes());
    public static final EntityType<Monster> GUARDIAN = register("guardian", Builder.of(Monster::new, MobCategory.MONSTER).sized(0.85F, 0.85F), Monster.createMonsterAttributes());
    public static final EntityType<Monster> HOGLIN = register("hoglin", Builder.of(Monster::new, MobCategory.MONSTER).sized(1.4F, 1.4F), Monster.createMonsterAttributes());
    public static final EntityType<Monster> PHANTOM = register("phantom", Builder.of(Monster::new, MobCategory.MONSTER).sized(0.9F, 0.5F), Monster.createMonsterAttributes());
    public static final EntityType<Monster> PIGLIN_BRUTE = register("piglin_brute", Builder.of(Monster::new, MobCategory.MONSTER).sized(0.6F, 1.95F), Monster.createMonsterAttributes());
    public static final EntityType<Monster> RAVAGER = register("ravager", Builder.of(Monster::new, MobCategory.MONSTER).sized(1.95F, 2.2F), Monster.createMonsterAttributes());
    public static final EntityType<Monster> SHULKER = register("shulker", Builder.of(Monster::new, MobCategory.MONSTER).sized(1.0F, 1.0F), Monster.createMonsterAttributes());
    public static final EntityType<Monster> SKELETON = register("skeleton", Builder.of(Monster::new, MobCategory.MONSTER).sized(0.6F, 1.99F), Monster.createMonsterAttributes());
    public static final EntityType<Monster> SLIME = register("slime", Builder.of(Monster::new, MobCategory.MONSTER).sized(0.52F, 0.52F), Monster.createMonsterAttributes());
    public static final EntityType<Monster> SPIDER = register("spider", Builder.of(Monster::new, MobCategory.MONSTER).sized(1.4F, 0.9F), Monster.createMonsterAttributes());
    public static final EntityType<Monster> WARDEN = register("warden", Builder.of(Monster::new, MobCategory.MONSTER).sized(0.9F, 2.9F), Monster.createMonsterAttributes());
    public static final EntityType<Monster> WITCH = register("witch", Builder.of(Monster::new, MobCategory.MONSTER).sized(0.6F, 1.95F), Monster.createMonsterAttributes());
    public static final EntityType<Monster> WITHER_SKELETON = register("wither_skeleton", Builder.of(Monster::new, MobCategory.MONSTER).sized(0.7F, 2.4F), Monster.createMonsterAttributes());
    public static final EntityType<Monster> ZOGLIN = register("zoglin", Builder.of(Monster::new, MobCategory.MONSTER).sized(1.4F, 1.4F), Monster.createMonsterAttributes());
    public static final EntityType<Monster> ZOMBIE = register("zombie", Builder.of(Monster::new, MobCategory.MONSTER).sized(0.6F, 1.95F), Monster.createMonsterAttributes());
    public static final EntityType<Monster> ZOMBIE_VILLAGER = register("zombie_villager", Builder.of(Monster::new, MobCategory.MONSTER).sized(0.6F, 1.95F), Monster.createMonsterAttributes());
    public static final EntityType<Pillager> PILLAGER = register("pillager", Builder.of(Pillager::new, MobCategory.MONSTER).sized(0.6F, 1.95F), Monster.createMonsterAttributes());
    /**
     * Villager, iron golem and horse get the base mob attributes only (the horse adds jump
     * strength), not the game's per-type values.
     */
    public static final EntityType<Villager> VILLAGER = register("villager", Builder.of(Villager::new, MobCategory.MISC).sized(0.6F, 1.95F), Mob.createMobAttributes());
    public static final EntityType<IronGolem> IRON_GOLEM = register("iron_golem", Builder.of(IronGolem::new, MobCategory.MISC).sized(1.4F, 2.7F), Mob.createMobAttributes());
    public static final EntityType<Horse> HORSE = register("horse", Builder.of(Horse::new, MobCategory.CREATURE).sized(1.3965F, 1.6F), Mob.createMobAttributes().add(Attributes.JUMP_STRENGTH));
    public static final EntityType<Player> PLAYER = register("player", Builder.<Player>createNothing(MobCategory.MISC).sized(0.6F, 1.8F), Player.createAttributes());
    public static final EntityType<ItemEntity> ITEM = register("item", Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F), null);
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb", Builder.<ExperienceOrb>of(ExperienceOrb::new, MobCategory.MISC).sized(0.5F, 0.5F), null);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    private final String descriptionId;

    private EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, String descriptionId) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
        this.descriptionId = descriptionId;
    }

    private static <T extends Entity> EntityType<T> register(String name, Builder<T> builder, AttributeSupplier.Builder attributes) {
        Identifier id = Identifier.withDefaultNamespace(name);
        EntityType<T> type = Registry.register(BuiltInRegistries.ENTITY_TYPE, id, builder.build(ResourceKey.create(Registries.ENTITY_TYPE, id)));
        // Unlike the game, which takes default attributes from a fixed table and a NeoForge event,
        // registering a type here stores them.
        if (attributes != null) {
            DefaultAttributes.put(type, attributes.build());
        }
        return type;
    }

    // A new entity of this type in the level, not yet added to it; null for types that can't be made this way.
    public T create(Level level, EntitySpawnReason reason) {
        // Unlike the game, there is no check that the type's feature flags are enabled in the
        // level.
        return factory == null ? null : factory.create(this, level);
    }

    public MobCategory getCategory() {
        return category;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public Holder<EntityType<?>> builtInRegistryHolder() {
        return BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(this);
    }

    // The id's path, or the description id for a type that isn't registered.
    public String toShortString() {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return id == null ? descriptionId : id.getPath();
    }

    public Component getDescription() {
        return Component.translatable(descriptionId);
    }

    @Override
    public String toString() {
        return descriptionId;
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            return new Builder<>(null, category);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * Keeps only factory, category and size; the game's tracking range, update interval, fire
         * immunity and feature flags aren't modelled.
         */
        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            Identifier id = key.identifier();
            return new EntityType<>(factory, category, width, height, "entity." + id.getNamespace() + "." + id.getPath());
        }
    }
}
