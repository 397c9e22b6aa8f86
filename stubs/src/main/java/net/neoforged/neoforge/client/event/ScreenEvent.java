// Stand-in for the host's ScreenEvent: only the members brabemex uses.
package net.neoforged.neoforge.client.event;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    public abstract static class Init extends ScreenEvent {
        private final Consumer<GuiEventListener> add;

        protected Init(Screen screen, Consumer<GuiEventListener> add) {
            super(screen);
            this.add = add;
        }

        // The listener joins the screen's widgets.
        public void addListener(GuiEventListener listener) {
            add.accept(listener);
        }

        // Posted after the screen's init() has built its widgets.
        public static class Post extends Init {
            public Post(Screen screen, Consumer<GuiEventListener> add) {
                super(screen, add);
            }
        }
    }

    public abstract static class Render extends ScreenEvent {
        private final int mouseX;
        private final int mouseY;

        protected Render(Screen screen, int mouseX, int mouseY) {
            super(screen);
            this.mouseX = mouseX;
            this.mouseY = mouseY;
        }

        public int getMouseX() {
            return mouseX;
        }

        public int getMouseY() {
            return mouseY;
        }

        public static class Pre extends Render {
            public Pre(Screen screen, int mouseX, int mouseY) {
                super(screen, mouseX, mouseY);
            }
        }
    }

    public static class Opening extends ScreenEvent {
        /**
         * Not cancellable here, and the screen to be opened can't be replaced; NeoForge's Opening
         * is cancellable and lets a listener set a different new screen.
         */
        public Opening(Screen screen) {
            super(screen);
        }
    }

    public static class Closing extends ScreenEvent {
        public Closing(Screen screen) {
            super(screen);
        }
    }

    public abstract static class MouseInput extends ScreenEvent {
        private final MouseButtonEvent mouseButtonEvent;

        protected MouseInput(Screen screen, MouseButtonEvent mouseButtonEvent) {
            super(screen);
            this.mouseButtonEvent = mouseButtonEvent;
        }

        public MouseButtonEvent getMouseButtonEvent() {
            return mouseButtonEvent;
        }

        public double getMouseX() {
            return mouseButtonEvent.x();
        }

        public double getMouseY() {
            return mouseButtonEvent.y();
        }
    }

    public abstract static class MouseButtonPressed extends MouseInput {
        protected MouseButtonPressed(Screen screen, MouseButtonEvent mouseButtonEvent) {
            super(screen, mouseButtonEvent);
        }

        // Before the screen sees the click; cancelling keeps it from the screen.
        public static class Pre extends MouseButtonPressed implements ICancellableEvent {
            public Pre(Screen screen, MouseButtonEvent mouseButtonEvent) {
                super(screen, mouseButtonEvent);
            }
        }

        /**
         * Cancelling does nothing here because Pre is not an ICancellableEvent; in NeoForge,
         * cancelling Render.Pre keeps the screen from being drawn.
         */
        public static class Post extends MouseButtonPressed {
            private final boolean handled;

            public Post(Screen screen, MouseButtonEvent mouseButtonEvent, boolean handled) {
                super(screen, mouseButtonEvent);
                this.handled = handled;
            }

            public boolean wasClickHandled() {
                return handled;
            }
        }
    }

    public abstract static class MouseButtonReleased extends MouseInput {
        protected MouseButtonReleased(Screen screen, MouseButtonEvent mouseButtonEvent) {
            super(screen, mouseButtonEvent);
        }

        public static class Post extends MouseButtonReleased {
            public Post(Screen screen, MouseButtonEvent mouseButtonEvent) {
                super(screen, mouseButtonEvent);
            }
        }
    }

    public abstract static class KeyPressed extends ScreenEvent {
        private final KeyEvent keyEvent;

        protected KeyPressed(Screen screen, KeyEvent keyEvent) {
            super(screen);
            this.keyEvent = keyEvent;
        }

        public KeyEvent getKeyEvent() {
            return keyEvent;
        }

        // Before the screen sees the key; cancelling keeps it from the screen.
        public static class Pre extends KeyPressed implements ICancellableEvent {
            public Pre(Screen screen, KeyEvent keyEvent) {
                super(screen, keyEvent);
            }
        }
    }
}
