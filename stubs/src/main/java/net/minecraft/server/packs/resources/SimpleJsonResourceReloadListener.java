// Stand-in for the host's SimpleJsonResourceReloadListener: only the members brabemex uses, plus reload for the launcher.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimpleJsonResourceReloadListener<T> {
    private final Codec<T> codec;
    private final FileToIdConverter lister;

    protected SimpleJsonResourceReloadListener(Codec<T> codec, FileToIdConverter lister) {
        this.codec = codec;
        this.lister = lister;
    }

    protected abstract void apply(Map<Identifier, T> data, ResourceManager resourceManager, ProfilerFiller profiler);

    // Parses every JSON file under the listener's directory with its codec (a file that fails is
    // reported on stderr and left out), then applies what was read.
    public void reload(ResourceManager resourceManager) {
        Map<Identifier, T> data = new LinkedHashMap<>();
        resourceManager.listResources(lister.prefix(), id -> id.getPath().endsWith(lister.extension())).forEach((file, resource) -> {
            Identifier id = lister.fileToId(file);
            try (Reader reader = resource.openAsReader()) {
                DataResult<T> result = codec.parse(JsonOps.INSTANCE, JsonParser.parseReader(reader));
                result.result().ifPresentOrElse(value -> data.put(id, value),
                        () -> System.err.println("Couldn't parse data file " + id + " from " + file + ": " + result.error().orElseThrow().message()));
            } catch (IOException | RuntimeException e) {
                System.err.println("Couldn't read data file " + id + " from " + file + ": " + e);
            }
        });
        apply(data, resourceManager, new ProfilerFiller() {
        });
    }
}
