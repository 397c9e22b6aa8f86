// Stand-in for the host's MutableComponent: literal or translatable text with a style and appended siblings.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");
    private static Map<String, String> translations;

    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    /**
     * Each call replaces the whole style with one formatting, so a bold after a color drops the
     * color, unlike the game, which combines a color with bold, italic and similar formats.
     */
    public MutableComponent withStyle(ChatFormatting formatting) {
        style = style.applyFormat(formatting);
        return this;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return Collections.unmodifiableList(siblings);
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.style = style;
        siblings.forEach(sibling -> copy.siblings.add(sibling.copy()));
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(key == null ? text : format(translations().getOrDefault(key, key)));
        siblings.forEach(sibling -> out.append(sibling.getString()));
        return out.toString();
    }

    @Override
    public String toString() {
        return getString();
    }

    // Equal text, key, arguments, style and siblings: item stacks named alike stack together.
    @Override
    public boolean equals(Object other) {
        return other instanceof MutableComponent component && java.util.Objects.equals(text, component.text)
                && java.util.Objects.equals(key, component.key) && java.util.Arrays.deepEquals(args, component.args)
                && style.equals(component.style) && siblings.equals(component.siblings);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(text, key, style, siblings);
    }

    private String format(String pattern) {
        Matcher matcher = FORMAT.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String replacement;
            if (matcher.group(2).equals("%")) {
                replacement = "%";
            } else {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                replacement = index >= 0 && index < args.length ? argument(args[index]) : matcher.group();
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    private static String argument(Object arg) {
        return arg instanceof Component component ? component.getString() : String.valueOf(arg);
    }

    /**
     * The en_us.json of every namespace on the class path is read once and cached, and a later
     * file overwrites a key an earlier one set; the game instead looks keys up in its currently
     * loaded language.
     */
    private static synchronized Map<String, String> translations() {
        if (translations == null) {
            translations = new HashMap<>();
            try {
                for (URL root : Collections.list(MutableComponent.class.getClassLoader().getResources("assets"))) {
                    if (root.getProtocol().equals("jar")) {
                        JarURLConnection connection = (JarURLConnection) root.openConnection();
                        try (JarFile jar = connection.getJarFile()) {
                            for (var entry : Collections.list(jar.entries())) {
                                if (entry.getName().matches("assets/[^/]+/lang/en_us\\.json")) {
                                    load(jar.getInputStream(entry));
                                }
                            }
                        }
                    } else if (root.getProtocol().equals("file")) {
                        try (Stream<Path> namespaces = Files.list(Path.of(root.toURI()))) {
                            for (Path lang : namespaces.map(dir -> dir.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList()) {
                                load(Files.newInputStream(lang));
                            }
                        }
                    }
                }
            } catch (IOException | URISyntaxException e) {
                throw new IllegalStateException("Couldn't read language files", e);
            }
        }
        return translations;
    }

    private static void load(InputStream in) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                translations.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
    }
}
