// Stand-in for the host's MapColor: only the members brabemex uses.
package net.minecraft.world.level.material;

/**
 * Each color holds only a name for toString, where the game's colors hold an id and RGB value.
 */
public class MapColor {
    public static final MapColor NONE = new MapColor("none");
    public static final MapColor DIRT = new MapColor("dirt");
    public static final MapColor METAL = new MapColor("metal");
    public static final MapColor SNOW = new MapColor("snow");
    public static final MapColor LAPIS = new MapColor("lapis");
    public static final MapColor COLOR_ORANGE = new MapColor("color_orange");
    public static final MapColor COLOR_LIGHT_BLUE = new MapColor("color_light_blue");
    public static final MapColor COLOR_YELLOW = new MapColor("color_yellow");
    public static final MapColor COLOR_PURPLE = new MapColor("color_purple");
    public static final MapColor COLOR_GREEN = new MapColor("color_green");
    public static final MapColor COLOR_RED = new MapColor("color_red");

    private final String name;

    private MapColor(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
