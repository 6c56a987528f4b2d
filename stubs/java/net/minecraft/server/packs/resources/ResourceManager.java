// Stand-in for Minecraft 1.20.1 (stubs/, not the game's code): "ns:path" is assets/ns/path, read from
// the classpath and, on top of it, from each folder of resourcepacks/ under the game directory.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.TreeSet;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
    private static final Path RESOURCE_PACKS = Path.of("resourcepacks");

    public Optional<Resource> m_213713_(ResourceLocation location) {
        List<Resource> stack = getResourceStack(location);
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack.get(stack.size() - 1));
    }

    /** Every copy of the file, the classpath's first and the top resource pack's last. */
    public List<Resource> getResourceStack(ResourceLocation location) {
        String file = "assets/" + location.getNamespace() + "/" + location.getPath();
        List<Resource> stack = new ArrayList<>();
        try {
            for (URL url : Collections.list(ResourceManager.class.getClassLoader().getResources(file))) {
                stack.add(new Resource(url));
            }
            for (Path pack : packs()) {
                if (Files.isRegularFile(pack.resolve(file))) {
                    stack.add(new Resource(pack.resolve(file).toUri().toURL()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return stack;
    }

    /** The folders under assets/ of the classpath's directories and of the resource packs. */
    public TreeSet<String> getNamespaces() {
        TreeSet<String> namespaces = new TreeSet<>();
        try {
            List<Path> assets = new ArrayList<>();
            for (URL url : Collections.list(ResourceManager.class.getClassLoader().getResources("assets"))) {
                // Only directories count, so a namespace found only inside a jar is not listed,
                // though the game lists those of every pack.
                if ("file".equals(url.getProtocol())) {
                    assets.add(Path.of(url.toURI()));
                }
            }
            for (Path pack : packs()) {
                assets.add(pack.resolve("assets"));
            }
            for (Path folder : assets) {
                if (Files.isDirectory(folder)) {
                    try (Stream<Path> children = Files.list(folder)) {
                        children.filter(Files::isDirectory).forEach(child -> namespaces.add(child.getFileName().toString()));
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return namespaces;
    }

    private static List<Path> packs() throws IOException {
        if (!Files.isDirectory(RESOURCE_PACKS)) {
            return List.of();
        }
        try (Stream<Path> packs = Files.list(RESOURCE_PACKS)) {
            // Every folder is used, ordered by name, and zip packs are skipped; the game loads
            // only the enabled packs, in their chosen order, zips included.
            return packs.filter(Files::isDirectory).sorted().toList();
        }
    }
}
