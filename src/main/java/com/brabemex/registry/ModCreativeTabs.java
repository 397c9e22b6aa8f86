/*
 * Registers the mod's single creative tab through a deferred register that register must bind to
 * the mod event bus. The title is a translation key, so the shown name comes from the language
 * files, and the icon is an experience shard stack.
 */
package com.brabemex.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
    private static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "brabemex");

    /**
     * The tab sits after the vanilla ingredients tab. Its contents come entirely from
     * ModItems.addBrabeMexCreativeTabItems, so anything added there appears here. The icon
     * supplier calls get() lazily, after items are registered.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> HUB_VILLAGES =
            CREATIVE_TABS.register(
                    "hub_villages",
                    () -> CreativeModeTab.builder()
                            .title(Component.translatable("itemGroup.brabemex.hub_villages"))
                            .icon(() -> new ItemStack(ModItems.EXPERIENCE_SHARD.get()))
                            .withTabsBefore(CreativeModeTabs.INGREDIENTS)
                            .displayItems((parameters, output) ->
                                    ModItems.addBrabeMexCreativeTabItems(output))
                            .build()
            );

    private ModCreativeTabs() {
    }

    /**
     * Must be called with the mod event bus, or HUB_VILLAGES never resolves and the tab never
     * appears.
     */
    public static void register(IEventBus eventBus) {
        CREATIVE_TABS.register(eventBus);
    }
}
