// Stand-in for the host's ResourceManager: the data/ files on the classpath, directories and jars alike.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

public interface ResourceManager {
    // Files under data/<namespace>/<directory>/, keyed <namespace>:<directory>/<rest of the path>.
    Map<Identifier, Resource> listResources(String directory, Predicate<Identifier> filter);

    static ResourceManager classpath(ClassLoader loader) {
        return (directory, filter) -> {
            Map<Identifier, Resource> found = new TreeMap<>();
            try {
                Enumeration<URL> roots = loader.getResources("data/");
                while (roots.hasMoreElements()) {
                    URL root = roots.nextElement();
                    if (root.getProtocol().equals("jar")) {
                        JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                        for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                            String name = entries.nextElement().getName();
                            if (name.startsWith("data/") && !name.endsWith("/")) {
                                add(found, directory, filter, name.substring("data/".length()), new URL(root, "/" + name));
                            }
                        }
                    } else {
                        Path base = Path.of(root.toURI());
                        try (Stream<Path> files = Files.walk(base)) {
                            for (Path file : files.filter(Files::isRegularFile).toList()) {
                                add(found, directory, filter, base.relativize(file).toString().replace('\\', '/'), file.toUri().toURL());
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (URISyntaxException e) {
                throw new IllegalStateException(e);
            }
            return found;
        };
    }

    private static void add(Map<Identifier, Resource> found, String directory, Predicate<Identifier> filter, String relative, URL url) {
        int slash = relative.indexOf('/');
        if (slash < 0 || !relative.startsWith(directory + "/", slash + 1)) {
            return;
        }
        Identifier id = Identifier.fromNamespaceAndPath(relative.substring(0, slash), relative.substring(slash + 1));
        if (filter.test(id)) {
            // When one id turns up under several classpath roots, the file from the root listed
            // last replaces the earlier ones here, whereas the game keeps the file from the
            // highest-priority pack.
            found.put(id, new Resource(url));
        }
    }
}
