/*
 * Tests that the merchant exchange registry keeps its last good set of exchanges when reloaded
 * data or a synced list is invalid. Each step writes JSON files into a temporary data pack, loads
 * them through a MerchantExchangeReloadListener reading a class-path ResourceManager built on that
 * directory, and then reads the registry's ids back. The finally block reloads from the context
 * class loader, so the registry holds the normal exchanges again for any code that runs
 * afterwards.
 */
package com.brabemex.merchant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brabemex.TestHost;

import java.io.IOException;
import java.net.URLClassLoader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class MerchantExchangeRegistryTest {
    // A reload with an unknown item is rejected as a whole and keeps the previous exchanges; a
    // file with a bad count never becomes an exchange; a synced list with a duplicate id is
    // refused and keeps the previous exchanges.
    @Test
    void invalidExchangeDataKeepsThePreviousSet() throws IOException {
        // The returned player is discarded; only the setup done by this call matters before the
        // registry is touched.
        TestHost.player();
        Path pack = Files.createTempDirectory("exchanges");
        Path dir = Files.createDirectories(pack.resolve("data/brabemex/merchant_exchanges"));
        try {
            Files.writeString(dir.resolve("a.json"), exchange("minecraft:bone", 2));
            reload(pack);
            assertEquals(List.of("brabemex:a"), ids());

            // a.json now asks for 3 bones, but b.json names an unknown item, so the whole reload
            // is dropped and the input count stays at the earlier 2.
            Files.writeString(dir.resolve("a.json"), exchange("minecraft:bone", 3));
            Files.writeString(dir.resolve("b.json"), exchange("minecraft:no_such_item", 1));
            reload(pack);
            assertEquals(List.of("brabemex:a"), ids());
            assertEquals(2, MerchantExchangeRegistry.exchange("brabemex:a").orElseThrow().inputCount());

            // With a zero count b.json is left out, so the id list still holds only brabemex:a.
            Files.writeString(dir.resolve("b.json"), exchange("minecraft:bone", 0));
            reload(pack);
            assertEquals(List.of("brabemex:a"), ids());

            // The same object is passed twice, so the list has two entries with the id
            // brabemex:twin.
            MerchantExchange twin = new MerchantExchange("brabemex:twin", "Twin", "Test", Items.BONE, 1, Items.EMERALD, 1, Items.EMERALD, true);
            assertThrows(IllegalArgumentException.class, () -> MerchantExchangeRegistry.replaceSynced(List.of(twin, twin)));
            assertEquals(List.of("brabemex:a"), ids());
        } finally {
            new MerchantExchangeReloadListener().reload(ResourceManager.classpath(Thread.currentThread().getContextClassLoader()));
        }
    }

    /**
     * Builds a single exchange file from the input item and count; the output gives no count.
     */
    private static String exchange(String input, int count) {
        return "{\"display_name\": \"Test\", \"category\": \"Test\", \"input\": {\"item\": \"" + input + "\", \"count\": " + count
                + "}, \"output\": {\"item\": \"minecraft:emerald\"}}";
    }

    private static void reload(Path pack) throws IOException {
        // A null parent means the loader sees only the temporary pack, not the resources on the
        // test class path, and try-with-resources closes it once the reload returns.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {pack.toUri().toURL()}, null)) {
            new MerchantExchangeReloadListener().reload(ResourceManager.classpath(loader));
        }
    }

    /**
     * Ids come back in the order the registry's exchanges() list gives them.
     */
    private static List<String> ids() {
        return MerchantExchangeRegistry.exchanges().stream().map(MerchantExchange::id).toList();
    }
}
