// Stand-in for the host's MenuType: only the members brabemex uses.
package net.minecraft.world.inventory;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;

public class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<ChestMenu> GENERIC_9x1 = register("generic_9x1", (id, inventory) -> chest(MenuType.GENERIC_9x1, id, inventory, 1));
    public static final MenuType<ChestMenu> GENERIC_9x2 = register("generic_9x2", (id, inventory) -> chest(MenuType.GENERIC_9x2, id, inventory, 2));
    public static final MenuType<ChestMenu> GENERIC_9x3 = register("generic_9x3", (id, inventory) -> chest(MenuType.GENERIC_9x3, id, inventory, 3));
    public static final MenuType<ChestMenu> GENERIC_9x4 = register("generic_9x4", (id, inventory) -> chest(MenuType.GENERIC_9x4, id, inventory, 4));
    public static final MenuType<ChestMenu> GENERIC_9x5 = register("generic_9x5", (id, inventory) -> chest(MenuType.GENERIC_9x5, id, inventory, 5));
    public static final MenuType<ChestMenu> GENERIC_9x6 = register("generic_9x6", (id, inventory) -> chest(MenuType.GENERIC_9x6, id, inventory, 6));
    // The stand-in has no dispenser, hopper or shulker box menus; these types exist to be compared against.
    public static final MenuType<AbstractContainerMenu> GENERIC_3x3 = register("generic_3x3", null);
    public static final MenuType<AbstractContainerMenu> HOPPER = register("hopper", null);
    public static final MenuType<AbstractContainerMenu> SHULKER_BOX = register("shulker_box", null);

    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor) {
        this.constructor = constructor;
    }

    public T create(int containerId, Inventory inventory) {
        if (constructor == null) {
            // Minecraft builds a menu for every registered type; in this stub the types registered
            // with a null constructor throw instead.
            throw new UnsupportedOperationException("No menu behind " + BuiltInRegistries.MENU.getKey(this));
        }
        return constructor.create(containerId, inventory);
    }

    private static <T extends AbstractContainerMenu> MenuType<T> register(String name, MenuSupplier<T> constructor) {
        return Registry.register(BuiltInRegistries.MENU, Identifier.withDefaultNamespace(name), new MenuType<>(constructor));
    }

    private static ChestMenu chest(MenuType<ChestMenu> type, int containerId, Inventory inventory, int rows) {
        return new ChestMenu(type, containerId, inventory, new SimpleContainer(9 * rows), rows);
    }

    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory);
    }
}
