// Stand-in for the host's CreativeModeTabs: only the members brabemex uses.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> FUNCTIONAL_BLOCKS = register("functional_blocks", Items.CHEST);
    public static final ResourceKey<CreativeModeTab> INGREDIENTS = register("ingredients", Items.IRON_INGOT);

    private static ResourceKey<CreativeModeTab> register(String name, Item icon) {
        ResourceKey<CreativeModeTab> key = ResourceKey.create(Registries.CREATIVE_MODE_TAB, Identifier.withDefaultNamespace(name));
        // No display items are set, so these tabs build empty in this stub, unlike Minecraft's,
        // which list their vanilla items.
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, key.identifier(), CreativeModeTab.builder()
                .title(Component.translatable("itemGroup." + name))
                .icon(() -> new ItemStack(icon))
                .build());
        return key;
    }
}
