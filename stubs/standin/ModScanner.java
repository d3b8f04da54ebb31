// Stand-in for the Minecraft/Forge API (not part of StageBox): finds @Mod and @Mod.EventBusSubscriber classes on the class path.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Scans class-path directories (and jars that carry META-INF/mods.toml) for class files whose constant pool
 * names the Forge mod annotations. Only those candidates are loaded (without initialising them).
 */
final class ModScanner {
    private static final byte[] MOD = "Lnet/minecraftforge/fml/common/Mod;".getBytes(StandardCharsets.UTF_8);
    private static final byte[] SUBSCRIBER =
            "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;".getBytes(StandardCharsets.UTF_8);

    final Set<String> modClasses = new LinkedHashSet<>();
    final Set<String> subscriberClasses = new LinkedHashSet<>();

    /**
     * Scans the entries of the class path plus the roots the class loader reports (directories through
     * getResources(""), jars through META-INF/mods.toml), since under Maven exec or Surefire the java.class.path
     * property may not list the project's classes.
     */
    static ModScanner scan(String classPath, ClassLoader loader) {
        Set<Path> roots = new LinkedHashSet<>();
        if (classPath != null) {
            for (String entry : classPath.split(java.io.File.pathSeparator)) {
                if (!entry.isBlank()) {
                    roots.add(Path.of(entry).toAbsolutePath().normalize());
                }
            }
        }
        if (loader instanceof URLClassLoader urlLoader) {
            for (URL url : urlLoader.getURLs()) {
                addUrl(roots, url);
            }
        }
        try {
            for (URL url : Collections.list(loader.getResources(""))) {
                addUrl(roots, url);
            }
            for (URL url : Collections.list(loader.getResources("META-INF/mods.toml"))) {
                addUrl(roots, url);
            }
        } catch (IOException e) {
            System.err.println("[standin] cannot list class-path roots: " + e);
        }
        ModScanner scanner = new ModScanner();
        for (Path path : roots) {
            try {
                if (Files.isDirectory(path)) {
                    scanner.scanDirectory(path);
                } else if (path.toString().endsWith(".jar") && Files.isRegularFile(path)) {
                    scanner.scanJar(path);
                }
            } catch (IOException e) {
                System.err.println("[standin] cannot scan " + path + ": " + e);
            }
        }
        return scanner;
    }

    // file:/dir/ -> the directory; jar:file:/x.jar!/META-INF/mods.toml -> the jar; file:/dir/META-INF/mods.toml -> dir.
    private static void addUrl(Set<Path> roots, URL url) {
        try {
            String spec = url.toString();
            if (spec.startsWith("jar:")) {
                int bang = spec.indexOf("!/");
                spec = spec.substring(4, bang < 0 ? spec.length() : bang);
            } else if (spec.endsWith("META-INF/mods.toml")) {
                spec = spec.substring(0, spec.length() - "META-INF/mods.toml".length());
            }
            if (spec.startsWith("file:")) {
                roots.add(Path.of(new URI(spec)).toAbsolutePath().normalize());
            }
        } catch (URISyntaxException | IllegalArgumentException e) {
            System.err.println("[standin] skipping class-path URL " + url + ": " + e);
        }
    }

    private void scanDirectory(Path root) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = root.relativize(file).toString().replace(java.io.File.separatorChar, '/');
                if (name.endsWith(".class") && !skipped(name)) {
                    check(name, Files.readAllBytes(file));
                }
            }
        }
    }

    private void scanJar(Path jar) throws IOException {
        try (ZipFile zip = new ZipFile(jar.toFile())) {
            if (zip.getEntry("META-INF/mods.toml") == null) {
                return;
            }
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry e = entries.nextElement();
                if (e.getName().endsWith(".class") && !skipped(e.getName())) {
                    try (InputStream in = zip.getInputStream(e)) {
                        check(e.getName(), in.readAllBytes());
                    }
                }
            }
        }
    }

    private static boolean skipped(String name) {
        return name.startsWith("net/minecraft/") || name.startsWith("net/minecraftforge/")
                || name.startsWith("com/mojang/") || name.startsWith("standin/") || name.startsWith("META-INF/")
                || name.endsWith("module-info.class") || name.endsWith("package-info.class");
    }

    /**
     * Forge reads the annotations from parsed class data. Here, a class is picked whenever its raw
     * bytes contain the descriptor anywhere, so a class that only refers to the annotation type,
     * without carrying it, is picked as well.
     */
    private void check(String name, byte[] bytes) {
        String className = name.substring(0, name.length() - ".class".length()).replace('/', '.');
        if (contains(bytes, MOD)) {
            modClasses.add(className);
        }
        if (contains(bytes, SUBSCRIBER)) {
            subscriberClasses.add(className);
        }
    }

    private static boolean contains(byte[] haystack, byte[] needle) {
        outer:
        for (int i = 0; i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }
}
