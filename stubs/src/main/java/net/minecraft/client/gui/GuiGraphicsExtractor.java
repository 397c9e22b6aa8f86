// Stand-in for the host's GuiGraphicsExtractor: draws nothing, but keeps in order the text and item names drawn.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.IItemDecorator;

public class GuiGraphicsExtractor {
    private final int guiWidth;
    private final int guiHeight;
    private final List<String> drawn = new ArrayList<>();
    private final List<String> tooltip = new ArrayList<>();
    private final Pose pose = new Pose();

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    // What the frame shows: texts and "[item name]" entries in drawing order, then the tooltip lines.
    public List<String> lines() {
        List<String> lines = new ArrayList<>(drawn);
        lines.addAll(tooltip);
        return lines;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public Pose pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
    }

    public void fill(RenderPipeline pipeline, int x1, int y1, int x2, int y2, int color) {
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
    }

    public void outline(int x, int y, int width, int height, int color) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
    }

    // Nothing is drawn, so there is nothing to clip.
    public void enableScissor(int x1, int y1, int x2, int y2) {
    }

    public void disableScissor() {
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        drawn.add(text);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        drawn.add(text.getString());
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        drawn.add(text.text());
    }

    public void item(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) {
            drawn.add("[" + stack.getHoverName().getString() + "]");
        }
    }

    public void fakeItem(ItemStack stack, int x, int y) {
        item(stack, x, y);
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        itemDecorations(font, stack, x, y, null);
    }

    // The count text (given, or the stack's count above 1), then the decorators registered for the item.
    public void itemDecorations(Font font, ItemStack stack, int x, int y, String countText) {
        if (stack.isEmpty()) {
            return;
        }
        String count = countText != null ? countText : stack.getCount() > 1 ? Integer.toString(stack.getCount()) : "";
        if (!count.isEmpty()) {
            drawn.add(count);
        }
        for (IItemDecorator decorator : Minecraft.getInstance().itemDecorators.getOrDefault(stack.getItem(), List.of())) {
            decorator.render(this, font, stack, x, y);
        }
    }

    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
        setTooltipForNextFrame(font, stack.getHoverName(), x, y);
    }

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        tooltip.clear();
        tooltip.add(text.getString());
    }

    public void setTooltipForNextFrame(Font font, List<FormattedCharSequence> lines, int x, int y) {
        tooltip.clear();
        lines.forEach(line -> tooltip.add(line.text()));
    }

    // The host's 2D transform stack: kept as offsets and angles, which nothing reads since nothing is drawn.
    public static final class Pose {
        private final Deque<float[]> stack = new ArrayDeque<>();
        private float[] current = new float[3];

        public void pushMatrix() {
            stack.push(current.clone());
        }

        public void popMatrix() {
            current = stack.pop();
        }

        public void translate(float x, float y) {
            current[0] += x;
            current[1] += y;
        }

        public void rotate(float radians) {
            current[2] += radians;
        }
    }
}
