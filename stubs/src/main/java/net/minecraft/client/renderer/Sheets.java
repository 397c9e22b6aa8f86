// Stand-in for the host's Sheets: only the members brabemex uses.
package net.minecraft.client.renderer;

import java.util.function.Function;

import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.resources.Identifier;

public final class Sheets {
    public static final Identifier CHEST_SHEET = Identifier.withDefaultNamespace("textures/atlas/chest.png");
    // A chest texture name to its sprite: entity/chest/<name> on the chest atlas.
    public static final Function<Identifier, SpriteId> CHEST_MAPPER =
            id -> new SpriteId(CHEST_SHEET, Identifier.fromNamespaceAndPath(id.getNamespace(), "entity/chest/" + id.getPath()));

    private Sheets() {
    }
}
