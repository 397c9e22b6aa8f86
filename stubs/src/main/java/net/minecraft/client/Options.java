// Stand-in for the host's Options: only the members brabemex uses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.neoforge.client.settings.KeyConflictContext;

public class Options {
    public boolean hideGui;
    /**
     * This holds only six of the game's mappings, and their keys are never loaded from a saved
     * options file.
     */
    public final KeyMapping keyUp = vanilla("key.forward", InputConstants.Type.KEYSYM, InputConstants.KEY_W, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyLeft = vanilla("key.left", InputConstants.Type.KEYSYM, InputConstants.KEY_A, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyDown = vanilla("key.back", InputConstants.Type.KEYSYM, InputConstants.KEY_S, KeyMapping.Category.MOVEMENT);
    public final KeyMapping keyRight = vanilla("key.right", InputConstants.Type.KEYSYM, InputConstants.KEY_D, KeyMapping.Category.MOVEMENT);
    /**
     * The game files this mapping under the inventory category, not under gameplay.
     */
    public final KeyMapping keyInventory = vanilla("key.inventory", InputConstants.Type.KEYSYM, InputConstants.KEY_E, KeyMapping.Category.GAMEPLAY);
    public final KeyMapping keyAttack = vanilla("key.attack", InputConstants.Type.MOUSE, InputConstants.MOUSE_BUTTON_LEFT, KeyMapping.Category.GAMEPLAY);
    public final List<KeyMapping.Category> keyCategories = new ArrayList<>(List.of(KeyMapping.Category.MOVEMENT, KeyMapping.Category.GAMEPLAY));
    // Every mapping the game knows: the vanilla ones above, then those added by RegisterKeyMappingsEvent.
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(keyUp, keyLeft, keyDown, keyRight, keyInventory, keyAttack));

    private static KeyMapping vanilla(String name, InputConstants.Type type, int keyCode, KeyMapping.Category category) {
        return new KeyMapping(name, KeyConflictContext.IN_GAME, type, keyCode, category);
    }
}
