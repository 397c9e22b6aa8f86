// Stand-in for the host's SpriteId: a texture on an atlas, kept as data.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.resources.Identifier;

public record SpriteId(Identifier atlasLocation, Identifier texture) {
}
