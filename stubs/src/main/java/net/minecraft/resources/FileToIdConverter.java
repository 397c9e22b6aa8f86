// Stand-in for the host's FileToIdConverter: maps data file paths under a directory to ids and back.
package net.minecraft.resources;

public record FileToIdConverter(String prefix, String extension) {
    public static FileToIdConverter json(String directory) {
        return new FileToIdConverter(directory, ".json");
    }

    public Identifier fileToId(Identifier file) {
        String path = file.getPath();
        return Identifier.fromNamespaceAndPath(file.getNamespace(), path.substring(prefix.length() + 1, path.length() - extension.length()));
    }
}
