// Stand-in for the host's Enchantments: only the members brabemex uses.
package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Enchantments {
    public static final ResourceKey<Enchantment> AQUA_AFFINITY = register("aqua_affinity");
    public static final ResourceKey<Enchantment> BANE_OF_ARTHROPODS = register("bane_of_arthropods");
    public static final ResourceKey<Enchantment> BLAST_PROTECTION = register("blast_protection");
    public static final ResourceKey<Enchantment> DEPTH_STRIDER = register("depth_strider");
    public static final ResourceKey<Enchantment> EFFICIENCY = register("efficiency");
    public static final ResourceKey<Enchantment> FEATHER_FALLING = register("feather_falling");
    public static final ResourceKey<Enchantment> FIRE_PROTECTION = register("fire_protection");
    public static final ResourceKey<Enchantment> FORTUNE = register("fortune");
    public static final ResourceKey<Enchantment> KNOCKBACK = register("knockback");
    public static final ResourceKey<Enchantment> MENDING = register("mending");
    public static final ResourceKey<Enchantment> PIERCING = register("piercing");
    public static final ResourceKey<Enchantment> POWER = register("power");
    public static final ResourceKey<Enchantment> PROJECTILE_PROTECTION = register("projectile_protection");
    public static final ResourceKey<Enchantment> PROTECTION = register("protection");
    public static final ResourceKey<Enchantment> PUNCH = register("punch");
    public static final ResourceKey<Enchantment> QUICK_CHARGE = register("quick_charge");
    public static final ResourceKey<Enchantment> RESPIRATION = register("respiration");
    public static final ResourceKey<Enchantment> SHARPNESS = register("sharpness");
    public static final ResourceKey<Enchantment> SMITE = register("smite");
    public static final ResourceKey<Enchantment> SOUL_SPEED = register("soul_speed");
    public static final ResourceKey<Enchantment> UNBREAKING = register("unbreaking");

    // Data form of an enchantment: its id; reading one needs it registered above.
    static final Codec<Holder<Enchantment>> HOLDER_CODEC = BuiltInRegistries.registry(Registries.ENCHANTMENT).byNameCodec()
            .xmap(BuiltInRegistries.registry(Registries.ENCHANTMENT)::wrapAsHolder, Holder::value);

    // The stand-in keeps the enchantments brabemex names in a registry, so stacks can carry them.
    private static ResourceKey<Enchantment> register(String name) {
        // Unlike Minecraft, where enchantments come from data packs with their levels, costs and
        // effects, each id here gets a blank Enchantment in a static registry when the class first
        // loads.
        Identifier id = Identifier.withDefaultNamespace(name);
        Registry.register(BuiltInRegistries.registry(Registries.ENCHANTMENT), id, new Enchantment());
        return ResourceKey.create(Registries.ENCHANTMENT, id);
    }
}
