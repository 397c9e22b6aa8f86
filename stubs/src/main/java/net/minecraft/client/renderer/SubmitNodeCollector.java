// Stand-in for the host's SubmitNodeCollector: keeps, in order, the models submitted for drawing and their textures.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.resources.Identifier;

public class SubmitNodeCollector {
    public final List<Submitted> submitted = new ArrayList<>();

    public void submitModel(EntityModel<?> model, Identifier texture) {
        submitted.add(new Submitted(model, texture));
    }

    public record Submitted(EntityModel<?> model, Identifier texture) {
    }
}
