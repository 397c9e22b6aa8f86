/*
 * Registers the menu types for the mod's five screens: stable horse, gear forge, breaker,
 * reconstructor and arcane scribing. Each type is built with IMenuTypeExtension.create, whose
 * factory also receives the extra buffer the server can send when opening the menu; every factory
 * here ignores it and builds the client menu from only the container id and player inventory.
 * Nothing resolves until register binds the deferred register to the mod event bus.
 */
package com.brabemex.registry;

import com.brabemex.arcane.ArcaneScribingMenu;
import com.brabemex.menu.GearForgeMenu;
import com.brabemex.menu.StableHorseMenu;
import com.brabemex.reforge.BreakerMenu;
import com.brabemex.reforge.ReconstructorMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenus {
    private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "brabemex");

    /**
     * Because the buffer argument is discarded, a menu opened with extra data gets the same client
     * constructor call as one opened without.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<StableHorseMenu>> STABLE_HORSE =
            MENUS.register("stable_horse", () -> IMenuTypeExtension.create((containerId, inventory, ignored) -> new StableHorseMenu(containerId, inventory)));

    public static final DeferredHolder<MenuType<?>, MenuType<GearForgeMenu>> GEAR_FORGE =
            MENUS.register("gear_forge", () -> IMenuTypeExtension.create((containerId, inventory, ignored) -> new GearForgeMenu(containerId, inventory)));

    public static final DeferredHolder<MenuType<?>, MenuType<BreakerMenu>> BREAKER =
            MENUS.register("breaker", () -> IMenuTypeExtension.create((containerId, inventory, ignored) -> new BreakerMenu(containerId, inventory)));

    public static final DeferredHolder<MenuType<?>, MenuType<ReconstructorMenu>> RECONSTRUCTOR =
            MENUS.register("reconstructor", () -> IMenuTypeExtension.create((containerId, inventory, ignored) -> new ReconstructorMenu(containerId, inventory)));

    public static final DeferredHolder<MenuType<?>, MenuType<ArcaneScribingMenu>> ARCANE_SCRIBING =
            MENUS.register("arcane_scribing", () -> IMenuTypeExtension.create((containerId, inventory, ignored) -> new ArcaneScribingMenu(containerId, inventory)));

    private ModMenus() {
    }

    public static void register(IEventBus eventBus) {
        MENUS.register(eventBus);
    }
}
