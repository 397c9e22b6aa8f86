// Stand-in for the client's entry point: the server host plus the client side in one process, driven by console lines.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.Host;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class Main {
    private static Screen shownScreen;

    private Main() {
    }

    // Options: --player-not-op makes the joining player a plain player.
    public static void main(String[] args) throws Exception {
        boot(!List.of(args).contains("--player-not-op"));
        System.out.println("Client started; Player joined. Type commands, `tick N`, `screen`, `hud`, `key <name>[+<name>]`, `bind <mapping> <key>`, `click widget <n|text>`, `close`; end of input stops.");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = console.readLine(); line != null; line = console.readLine()) {
            System.out.println("> " + line);
            try {
                runLine(line.strip());
            } catch (RuntimeException e) {
                // The real server would stop on an error in a tick; the console reports it and reads on.
                e.printStackTrace(System.out);
            }
        }
    }

    // Boots the host on the client side: the client mod-bus events fire while the mod loads, the local player joins,
    // and every server tick is followed by a client tick.
    public static void boot(boolean op) throws Exception {
        Minecraft minecraft = Minecraft.getInstance();
        Host.onModsLoaded = minecraft::registerClientExtensions;
        Host.boot(Dist.CLIENT, op);
        minecraft.joinWorld(Host.player());
        Host.afterTick = () -> {
            minecraft.tick();
            if (minecraft.screen != shownScreen) {
                shownScreen = minecraft.screen;
                System.out.println(shownScreen == null ? "[screen] closed"
                        : "[screen] opened " + shownScreen.getClass().getSimpleName() + " \"" + shownScreen.getTitle().getString() + "\"");
            }
        };
    }

    // A client line (screen, hud, key, click widget, close) or else a server line.
    public static void runLine(String line) {
        Minecraft minecraft = Minecraft.getInstance();
        String[] words = line.split("\\s+", 3);
        switch (words[0]) {
            case "screen" -> print(minecraft.screen == null ? List.of("(no screen open)") : renderScreen(minecraft));
            case "hud" -> {
                List<String> lines = renderHud(minecraft);
                print(lines.isEmpty() ? List.of("(the HUD layers drew no text or items)") : lines);
            }
            case "key" -> {
                if (words.length < 2) {
                    System.out.println("Usage: key <name>[+<name>...]");
                } else {
                    pressKeys(minecraft, line.substring(3).strip());
                }
            }
            case "bind" -> {
                if (words.length < 3) {
                    System.out.println("Usage: bind <mapping> key.keyboard.<letter or digit>");
                } else {
                    bind(minecraft, words[1], words[2]);
                }
            }
            case "close" -> {
                if (minecraft.screen != null) {
                    minecraft.pressKey(InputConstants.KEY_ESCAPE);
                    Host.tick(1);
                } else {
                    Host.runLine(line);
                }
            }
            default -> {
                if (words.length == 3 && words[0].equals("click") && words[1].equals("widget")) {
                    clickWidget(minecraft, words[2]);
                } else {
                    Host.runLine(line);
                }
            }
        }
    }

    public static List<String> renderScreen(Minecraft minecraft) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(minecraft.guiWidth, minecraft.guiHeight);
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(minecraft.screen, -1, -1));
        minecraft.screen.extractRenderState(graphics, -1, -1, 0.0F);
        return graphics.lines();
    }

    // Each HUD layer's text and items, prefixed by the layer's id.
    public static List<String> renderHud(Minecraft minecraft) {
        List<String> lines = new ArrayList<>();
        for (RegisterGuiLayersEvent.NamedLayer layer : minecraft.guiLayers) {
            GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(minecraft.guiWidth, minecraft.guiHeight);
            layer.layer().render(graphics, DeltaTracker.ZERO);
            graphics.lines().forEach(text -> lines.add(layer.name() + ": " + text));
        }
        return lines;
    }

    private static void print(List<String> lines) {
        lines.forEach(text -> System.out.println("[draw] " + text));
    }

    // The mapping whose name is or else contains the given name; null, after listing the known ones, when there is none.
    private static KeyMapping mapping(Minecraft minecraft, String name) {
        KeyMapping found = null;
        for (KeyMapping mapping : minecraft.options.keyMappings) {
            if (mapping.getName().equals(name) || found == null && mapping.getName().contains(name)) {
                found = mapping;
            }
        }
        if (found == null) {
            System.out.println("No key mapping " + name + "; known: " + minecraft.options.keyMappings.stream().map(KeyMapping::getName).toList());
        }
        return found;
    }

    // Presses the keys of the named mappings (several joined by '+' are held together), ticks once, then releases them.
    private static void pressKeys(Minecraft minecraft, String names) {
        List<InputConstants.Key> keys = new ArrayList<>();
        for (String name : names.split("\\+")) {
            KeyMapping found = mapping(minecraft, name);
            if (found == null) {
                return;
            }
            keys.add(found.getKey());
        }
        for (InputConstants.Key key : keys) {
            if (key.getType() == InputConstants.Type.MOUSE) {
                minecraft.pressMouse(-1, -1, key.getValue());
            } else {
                minecraft.pressKey(key.getValue());
            }
        }
        Host.tick(1);
        for (InputConstants.Key key : keys) {
            if (key.getType() == InputConstants.Type.MOUSE) {
                minecraft.releaseMouse(-1, -1, key.getValue());
            } else {
                minecraft.releaseKey(key.getValue());
            }
        }
    }

    // As the Controls screen does: binds the mapping to the key of the given name.
    private static void bind(Minecraft minecraft, String name, String keyName) {
        KeyMapping found = mapping(minecraft, name);
        if (found != null) {
            try {
                found.setKey(InputConstants.getKey(keyName));
                System.out.println("Bound " + found.getName() + " to " + keyName);
            } catch (IllegalArgumentException e) {
                System.out.println(e.getMessage());
            }
        }
    }

    // Clicks the middle of the open screen's widget given by its number (from 0) or by text in its message, in a frame drawn first.
    private static void clickWidget(Minecraft minecraft, String which) {
        if (minecraft.screen == null) {
            System.out.println("No screen is open");
            return;
        }
        renderScreen(minecraft);
        List<AbstractWidget> widgets = new ArrayList<>();
        for (GuiEventListener child : minecraft.screen.children()) {
            if (child instanceof AbstractWidget widget && widget.visible) {
                widgets.add(widget);
            }
        }
        AbstractWidget target = null;
        if (which.matches("\\d+")) {
            int index = Integer.parseInt(which);
            target = index < widgets.size() ? widgets.get(index) : null;
        } else {
            for (AbstractWidget widget : widgets) {
                if (target == null && widget.getMessage().getString().toLowerCase().contains(which.toLowerCase())) {
                    target = widget;
                }
            }
        }
        if (target == null) {
            System.out.println("No widget " + which + "; widgets:");
            for (int i = 0; i < widgets.size(); i++) {
                System.out.println("  " + i + ": " + widgets.get(i).getMessage().getString() + (widgets.get(i).active ? "" : " (inactive)"));
            }
            return;
        }
        double x = target.getX() + target.getWidth() / 2.0D;
        double y = target.getY() + target.getHeight() / 2.0D;
        minecraft.pressMouse(x, y, InputConstants.MOUSE_BUTTON_LEFT);
        minecraft.releaseMouse(x, y, InputConstants.MOUSE_BUTTON_LEFT);
        Host.tick(1);
    }
}
