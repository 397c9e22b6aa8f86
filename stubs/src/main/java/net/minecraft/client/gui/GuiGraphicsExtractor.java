// Stand-in for the host's GuiGraphicsExtractor: draws nothing, but keeps in order the text, item names and pipeline fills drawn where they can be seen.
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
    // Visible areas, innermost first, as x1, y1, x2, y2 on the screen.
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        scissors.push(new int[] {0, 0, guiWidth, guiHeight});
    }

    // What the frame shows: texts, "[item name]" and pipeline fill entries in drawing order, then the tooltip lines.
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

    // Kept as its corners, colour and the pose's turn in degrees, so a turned shape (the compass needle) can be read.
    public void fill(RenderPipeline pipeline, int x1, int y1, int x2, int y2, int color) {
        if (visible(x1, y1)) {
            drawn.add("fill " + x1 + "," + y1 + " " + x2 + "," + y2 + " #" + Integer.toHexString(color) + " turned " + Math.round(Math.toDegrees(pose.current[2])));
        }
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
    }

    public void outline(int x, int y, int width, int height, int color) {
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
    }

    // Later drawing shows only inside this rectangle (and the enclosing ones) until disableScissor.
    public void enableScissor(int x1, int y1, int x2, int y2) {
        int[] outer = scissors.peek();
        scissors.push(new int[] {
                Math.max(outer[0], pose.x(x1)), Math.max(outer[1], pose.y(y1)),
                Math.min(outer[2], pose.x(x2)), Math.min(outer[3], pose.y(y2))});
    }

    public void disableScissor() {
        scissors.pop();
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (visible(x, y)) {
            drawn.add(text);
        }
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        text(font, text.text(), x, y, color, shadow);
    }

    public void item(ItemStack stack, int x, int y) {
        if (!stack.isEmpty() && visible(x, y)) {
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
        if (!count.isEmpty() && visible(x, y)) {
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

    // Whether something drawn from (x, y) under the current transform starts inside the visible area.
    private boolean visible(int x, int y) {
        int[] area = scissors.peek();
        int screenX = pose.x(x);
        int screenY = pose.y(y);
        return screenX >= area[0] && screenY >= area[1] && screenX < area[2] && screenY < area[3];
    }

    // The host's 2D transform stack, kept as an offset and an angle; the offset places what is kept, the angle turns fills.
    public static final class Pose {
        private final Deque<float[]> stack = new ArrayDeque<>();
        private float[] current = new float[3];

        private int x(int x) {
            return Math.round(x + current[0]);
        }

        private int y(int y) {
            return Math.round(y + current[1]);
        }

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
