// Stand-in for the loader's FMLEnvironment: only the members brabemex uses.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    private static Dist dist = Dist.DEDICATED_SERVER;
    private static boolean production = true;

    public static void setup(Dist side, boolean isProduction) {
        dist = side;
        production = isProduction;
    }

    public static Dist getDist() {
        return dist;
    }

    public static boolean isProduction() {
        return production;
    }
}
