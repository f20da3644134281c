// Host example's resource access (stands in for the game's resource and data pack managers), not the game's code: the mod's data/ and assets/ files on the class path.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Stream;
import javax.annotation.Nullable;

/** Reads resources by path ({@code data/valtenex/defs.json}) and lists folders, in directories and jars alike. */
public final class HostResources {
    private HostResources() {}

    private static ClassLoader loader() {
        return HostResources.class.getClassLoader();
    }

    /** The resource's bytes, or null when there is none. */
    @Nullable
    public static byte[] bytes(String path) {
        // Only the first class path root holding the path is read, but the game's data pack
        // manager stacks tag files from every pack.
        try (InputStream in = loader().getResourceAsStream(path)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(path, e);
        }
    }

    /** The resource parsed as JSON, or null when there is none. */
    @Nullable
    public static JsonElement json(String path) {
        byte[] bytes = bytes(path);
        return bytes == null ? null : JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
    }

    /** The paths of every file under {@code folder}, at any depth, over all class path roots, sorted. */
    public static List<String> list(String folder) {
        String prefix = folder.endsWith("/") ? folder : folder + "/";
        TreeSet<String> files = new TreeSet<>();
        try {
            for (URL url : Collections.list(loader().getResources(prefix))) {
                Path dir = folderPath(url, prefix);
                try (Stream<Path> walk = Files.walk(dir)) {
                    walk.filter(Files::isRegularFile)
                            .forEach(p -> files.add(prefix + dir.relativize(p).toString().replace(p.getFileSystem().getSeparator(), "/")));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(folder, e);
        }
        return List.copyOf(files);
    }

    /** The folder (or file) a {@code file:} or {@code jar:} resource URL for {@code path} names. */
    public static Path folderPath(URL url, String path) throws IOException {
        try {
            if (!url.getProtocol().equals("jar")) {
                return Path.of(url.toURI());
            }
            URI jar = URI.create("jar:" + ((JarURLConnection) url.openConnection()).getJarFileURL().toURI());
            FileSystem fs;
            try {
                fs = FileSystems.newFileSystem(jar, Map.of());
            } catch (FileSystemAlreadyExistsException e) {
                fs = FileSystems.getFileSystem(jar);
            }
            return fs.getPath("/" + path);
        } catch (URISyntaxException e) {
            throw new IOException(url.toString(), e);
        }
    }
}
