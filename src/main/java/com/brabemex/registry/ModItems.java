/*
 * Registers the mod's items and fills creative tabs with them. Fifteen crafting materials are
 * plain Items made by material, the arcane scroll has its own class capped at 16 per stack, and
 * three block items wrap blocks from ModBlocks. register binds the deferred register and
 * subscribes addCreativeTabItems, which adds a few entries to vanilla tabs, while
 * addBrabeMexCreativeTabItems lists everything for the mod's own tab.
 */
package com.brabemex.registry;

import com.brabemex.arcane.ArcaneScrollItem;
import com.brabemex.arcane.ArcaneScrollQuality;
import com.brabemex.arcane.ArcaneScrollType;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, "brabemex");

    public static final DeferredHolder<Item, Item> IRON_FRAGMENT = material("iron_fragment");
    public static final DeferredHolder<Item, Item> FORGE_DUST = material("forge_dust");
    public static final DeferredHolder<Item, Item> COMMON_ESSENCE = material("common_essence");
    public static final DeferredHolder<Item, Item> TEMPERED_STEEL = material("tempered_steel");
    public static final DeferredHolder<Item, Item> FORGE_CRYSTAL = material("forge_crystal");
    public static final DeferredHolder<Item, Item> NETHER_DUST = material("nether_dust");
    public static final DeferredHolder<Item, Item> REPAIR_CORE = material("repair_core");
    public static final DeferredHolder<Item, Item> SUPERIOR_ESSENCE = material("superior_essence");
    public static final DeferredHolder<Item, Item> UNSTABLE_CORE = material("unstable_core");
    public static final DeferredHolder<Item, Item> ANCIENT_FRAGMENT = material("ancient_fragment");
    public static final DeferredHolder<Item, Item> NETHER_ESSENCE = material("nether_essence");
    public static final DeferredHolder<Item, Item> SUPERIOR_SEAL = material("superior_seal");
    public static final DeferredHolder<Item, Item> PROTECTION_STONE = material("protection_stone");
    public static final DeferredHolder<Item, Item> REPAIR_VOUCHER = material("repair_voucher");
    public static final DeferredHolder<Item, Item> EXPERIENCE_SHARD = material("experience_shard");

    /**
     * Only one scroll item is registered; the creative tabs obtain differing scroll stacks from
     * ArcaneScrollItem.create with a type and a quality.
     */
    public static final DeferredHolder<Item, ArcaneScrollItem> ARCANE_SCROLL = ITEMS.register(
            "arcane_scroll",
            key -> new ArcaneScrollItem(new Item.Properties().stacksTo(16).setId(ResourceKey.create(Registries.ITEM, key)))
    );

    /**
     * The ModBlocks holder is read inside the supplier, when items are registered, after blocks
     * already exist.
     */
    public static final DeferredHolder<Item, BlockItem> BREAKER = ITEMS.register(
            "breaker",
            key -> new BlockItem(
                    ModBlocks.BREAKER.get(),
                    new Item.Properties().setId(ResourceKey.create(Registries.ITEM, key))
            )
    );

    public static final DeferredHolder<Item, BlockItem> RECONSTRUCTOR = ITEMS.register(
            "reconstructor",
            key -> new BlockItem(
                    ModBlocks.RECONSTRUCTOR.get(),
                    new Item.Properties().setId(ResourceKey.create(Registries.ITEM, key))
            )
    );

    public static final DeferredHolder<Item, BlockItem> STRUCTURE_BOSS_WARD = ITEMS.register(
            "structure_boss_ward",
            key -> new BlockItem(
                    ModBlocks.STRUCTURE_BOSS_WARD.get(),
                    new Item.Properties().setId(ResourceKey.create(Registries.ITEM, key))
            )
    );

    private ModItems() {
    }

    /**
     * The listener goes on the same bus passed in, which must be the mod event bus because
     * BuildCreativeModeTabContentsEvent is fired there.
     */
    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
        eventBus.addListener(ModItems::addCreativeTabItems);
    }

    /**
     * Each material is a plain Item with default properties, so it stacks to 64, plus the registry
     * key derived from its name.
     */
    private static DeferredHolder<Item, Item> material(String name) {
        return ITEMS.register(
                name,
                key -> new Item(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, key)))
        );
    }

    /**
     * Called once per tab being built; the tab key checks put the breaker, reconstructor and ward
     * into the vanilla functional blocks tab, and only a normal guarding scroll into ingredients.
     */
    private static void addCreativeTabItems(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS) {
            event.accept(BREAKER.get());
            event.accept(RECONSTRUCTOR.get());
            event.accept(STRUCTURE_BOSS_WARD.get());
        }

        if (event.getTabKey() == CreativeModeTabs.INGREDIENTS) {
            // PARENT_AND_SEARCH_TABS shows the stack both in the tab itself and in creative
            // search.
            event.accept(
                    ArcaneScrollItem.create(ArcaneScrollType.GUARDING, ArcaneScrollQuality.NORMAL),
                    CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS
            );
        }
    }

    /**
     * The order of accept calls is the order shown in the tab: machines and ward, then materials,
     * then every scroll.
     */
    public static void addBrabeMexCreativeTabItems(CreativeModeTab.Output output) {
        output.accept(BREAKER.get());
        output.accept(RECONSTRUCTOR.get());
        output.accept(STRUCTURE_BOSS_WARD.get());

        output.accept(IRON_FRAGMENT.get());
        output.accept(FORGE_DUST.get());
        output.accept(COMMON_ESSENCE.get());
        output.accept(TEMPERED_STEEL.get());
        output.accept(FORGE_CRYSTAL.get());
        output.accept(NETHER_DUST.get());
        output.accept(REPAIR_CORE.get());
        output.accept(SUPERIOR_ESSENCE.get());
        output.accept(UNSTABLE_CORE.get());
        output.accept(ANCIENT_FRAGMENT.get());
        output.accept(NETHER_ESSENCE.get());
        output.accept(SUPERIOR_SEAL.get());
        output.accept(PROTECTION_STONE.get());
        output.accept(REPAIR_VOUCHER.get());
        output.accept(EXPERIENCE_SHARD.get());

        // Quality is the outer loop, so scrolls are grouped by quality with every type in each
        // group; the count is qualities times types, e.g. 3 qualities and 4 types would give 12
        // stacks.
        for (ArcaneScrollQuality quality : ArcaneScrollQuality.values()) {
            for (ArcaneScrollType type : ArcaneScrollType.values()) {
                output.accept(ArcaneScrollItem.create(type, quality));
            }
        }
    }
}
