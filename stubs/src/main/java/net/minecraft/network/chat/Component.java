// Stand-in for the host's Component: only the members brabemex uses.
package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.util.FormattedCharSequence;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }

    String getString();

    Style getStyle();

    List<Component> getSiblings();

    MutableComponent copy();

    /**
     * This gives the plain string with no styles, unlike the game's sequence, which keeps each
     * character's style.
     */
    default FormattedCharSequence getVisualOrderText() {
        return new FormattedCharSequence(getString());
    }
}
