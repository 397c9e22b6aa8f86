/*
 * Declares the Sorter's seven config entries on a NeoForge config builder that the caller
 * supplies, and returns their handles as one record. The caller owns the builder. It picks the
 * enclosing section, must call define before the spec is built, and then reads settings through
 * the returned handles.
 */
package com.brabemex.config;

import net.neoforged.neoforge.common.ModConfigSpec;

final class SorterConfigSection {
    private SorterConfigSection() {
    }

    /**
     * Each builder.comment(...) applies to the define call chained right after it. The define
     * order sets the order of keys in the spec. Every boolean defaults to true and sort_mode
     * defaults to "category".
     */
    static Values define(ModConfigSpec.Builder builder) {
        ModConfigSpec.BooleanValue showSorterButtons = builder
                .comment("When true, compatible container screens show manual Sorter buttons.")
                .define("show_sorter_buttons", true);
        ModConfigSpec.BooleanValue sorterActionsEnabled = builder
                .comment("When true, server-side manual Sorter actions are accepted.")
                .define("sorter_actions_enabled", true);
        ModConfigSpec.BooleanValue sortPlayerInventory = builder
                .comment("When true, the Sorter sort action sorts the player's main inventory.")
                .define("sort_player_inventory", true);
        ModConfigSpec.BooleanValue sortContainer = builder
                .comment("When true, the Sorter sort action sorts the opened compatible container.")
                .define("sort_container", true);
        ModConfigSpec.BooleanValue protectHotbar = builder
                .comment("When true, Sorter actions do not move or sort the player's hotbar.")
                .define("protect_hotbar", true);
        ModConfigSpec.BooleanValue protectOffhand = builder
                .comment("Reserved compatibility option. The Sorter never moves offhand slots.")
                .define("protect_offhand", true);
        ModConfigSpec.ConfigValue<String> sortMode = builder
                .comment("Default sorter ordering mode. Supported values: category, id, quantity.")
                .define("sort_mode", "category");
        return new Values(showSorterButtons, sorterActionsEnabled, sortPlayerInventory, sortContainer,
                protectHotbar, protectOffhand, sortMode);
    }

    /**
     * Holds the handles created in define, in the same order. Each handle's get() returns the
     * value currently loaded, so holding the handle rather than a copied boolean means later
     * config loads are seen.
     */
    record Values(ModConfigSpec.BooleanValue showSorterButtons,
                  ModConfigSpec.BooleanValue sorterActionsEnabled,
                  ModConfigSpec.BooleanValue sortPlayerInventory,
                  ModConfigSpec.BooleanValue sortContainer,
                  ModConfigSpec.BooleanValue protectHotbar,
                  ModConfigSpec.BooleanValue protectOffhand,
                  ModConfigSpec.ConfigValue<String> sortMode) {
    }
}
