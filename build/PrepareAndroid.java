/*
 * Prepares an Android build by unpacking every AAR under aar/main and then aar/test, in sorted
 * file order. Each AAR's jars go into classes or test-classes. Main AARs also put their res tree
 * into aar-res/<name> and their manifest package into aapt's --extra-packages list. Their
 * resources are patched first. aapt then runs once, and a non-zero exit stops the run before
 * test_config.properties is written. The static written set spans all unpack calls, so the first
 * AAR in sorted order to hold a class file keeps it.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step (run by Maven at generate-sources with the JDK's source launcher): unpacks the AARs that
 * maven-dependency-plugin copied under target/aar, puts their classes on the class paths, runs Debian's
 * aapt once over the app's and the libraries' resources, and writes Robolectric's test_config.properties.
 * Arguments: the project directory, the build directory and the colon-separated packages that read R besides the manifest's.
 */
public class PrepareAndroid {

    /**
     * Turns <id name="x"/> into the <item type="id" name="x"/> form.
     */
    private static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
    private static final Pattern LSTAR_ATTR = Pattern.compile("<attr\\s+name=\"android:lStar\"\\s*/>");
    private static final Pattern LSTAR_USE = Pattern.compile("\\s+android:lStar=\"[^\"]*\"");
    /**
     * Matches an android:lStar="…" use together with the whitespace before it, so removing it
     * leaves the tag well formed.
     */
    private static final Pattern ATTR_WITH_VALUES = Pattern.compile(
            "<attr\\s+name=\"([^\":]+)\"([^>/]*)>(.*?)</attr>", Pattern.DOTALL);
    /**
     * Only the first match counts, which in a manifest is normally the root's package attribute.
     */
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");
    /** Class files written in this run: the first AAR to hold a class wins, a stale copy is replaced. */
    private static final Set<Path> written = new HashSet<>();

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = Path.of(args[1]);
        // The list stays mutable because each library's package is appended to it.
        List<String> packages = new ArrayList<>(Arrays.asList(args[2].split(":")));
        List<Path> resDirs = new ArrayList<>();
        Set<String> enumAttrs = new HashSet<>();
        Path resOut = target.resolve("aar-res");
        // Removes every regular file left by an earlier run, so resources of dropped libraries
        // never reach aapt.
        deleteTree(resOut);

        for (Path aar : list(target.resolve("aar/main"))) {
            // For example, "lib-1.0.aar" becomes the folder aar-res/lib-1.0.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path res = resOut.resolve(name);
            String pkg = unpack(aar, target.resolve("classes"), res);
            // Skips a missing package and duplicates, so each package is listed once.
            if (pkg != null && !packages.contains(pkg)) {
                packages.add(pkg);
            }
            // The folder exists only if the AAR had res/ entries.
            if (Files.isDirectory(res)) {
                patchResources(res, enumAttrs);
                resDirs.add(res);
            }
        }
        for (Path aar : list(target.resolve("aar/test"))) {
            // A null res means test AARs add classes only, with no resources or packages.
            unpack(aar, target.resolve("test-classes"), null);
        }

        deleteTree(target.resolve("aar"));

        Path gen = target.resolve("generated-sources/aapt");
        Files.createDirectories(gen);
        Path apk = target.resolve("resources.ap_");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        // -m with -J writes the R classes, and --auto-add-overlay lets later -S folders add
        // resources, not just override them.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-S", base.resolve("src/main/res").toString()));
        // Library folders follow the app's in sorted AAR order.
        for (Path res : resDirs) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        cmd.addAll(Arrays.asList("--extra-packages", String.join(":", packages),
                "-J", gen.toString(), "-F", apk.toString()));
        // inheritIO sends aapt's output to the build log.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        // If the manifest has no package attribute, the custom-package line is left out.
        Matcher m = PACKAGE.matcher(Files.readString(manifest));
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest.toAbsolutePath() + "\n"
                + "android_resource_apk=" + apk.toAbsolutePath() + "\n"
                + "android_merged_assets=" + assets.toAbsolutePath() + "\n"
                + (m.find() ? "android_custom_package=" + m.group(1) + "\n" : ""));
    }

    /** Copies classes.jar and libs/*.jar into classes (first copy of a class wins), res into res; returns the package. */
    private static String unpack(Path aar, Path classes, Path res) throws IOException {
        String pkg = null;
        // pkg stays null when the AAR has no manifest or the manifest has no package attribute.
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String name = e.getName();
                if (e.isDirectory()) {
                    continue;
                }
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    // The nested jar is read straight from the open entry, and the outer stream
                    // reports its end at the entry boundary.
                    unpackJar(new ZipInputStream(new NonClosing(zip)), classes);
                } else if (res != null && name.startsWith("res/")) {
                    // Strips "res/", so "res/values/values.xml" lands at <res>/values/values.xml.
                    Path out = res.resolve(name.substring(4));
                    Files.createDirectories(out.getParent());
                    Files.write(out, zip.readAllBytes());
                } else if (name.equals("AndroidManifest.xml")) {
                    Matcher m = PACKAGE.matcher(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
                    pkg = m.find() ? m.group(1) : null;
                }
            }
        }
        return pkg;
    }

    private static void unpackJar(ZipInputStream jar, Path classes) throws IOException {
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String name = e.getName();
            // Skips jar metadata and module descriptors at any depth.
            if (e.isDirectory() || name.startsWith("META-INF/") || name.endsWith("module-info.class")) {
                continue;
            }
            Path out = classes.resolve(name);
            // If the path was already written in this run, the entry is skipped, and getNextEntry
            // skips its bytes.
            if (written.add(out)) {
                Files.createDirectories(out.getParent());
                Files.write(out, jar.readAllBytes());
            }
        }
    }

    /** Rewrites what aapt v1 can't read in library resources. */
    private static void patchResources(Path res, Set<String> enumAttrs) throws IOException {
        for (Path f : walk(res)) {
            if (!f.toString().endsWith(".xml")) {
                continue;
            }
            String text = Files.readString(f);
            String patched = ID_TAG.matcher(text).replaceAll("<item type=\"id\" name=\"$1\"/>");
            patched = LSTAR_ATTR.matcher(patched).replaceAll("<attr name=\"android_lStar\" format=\"float\"/>");
            patched = LSTAR_USE.matcher(patched).replaceAll("");
            // Attribute definitions are rewritten only in values* folders.
            if (f.getParent().getFileName().toString().startsWith("values")) {
                StringBuilder sb = new StringBuilder();
                Matcher m = ATTR_WITH_VALUES.matcher(patched);
                while (m.find()) {
                    boolean hasValues = m.group(3).contains("<enum") || m.group(3).contains("<flag");
                    String replacement = m.group();
                    // The first definition of a name with enum or flag values keeps them, and any
                    // later one becomes <attr name="x"/>. For example, a second library defining
                    // orientation with enums gets the bare tag. Attributes without values are
                    // never recorded.
                    if (hasValues && !enumAttrs.add(m.group(1))) {
                        replacement = "<attr name=\"" + m.group(1) + "\"/>";
                    }
                    // quoteReplacement keeps $ and \ in the XML from being read as group
                    // references.
                    m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
                }
                m.appendTail(sb);
                patched = sb.toString();
            }
            // Files are rewritten only when a pattern changed them.
            if (!patched.equals(text)) {
                Files.writeString(f, patched);
            }
        }
    }

    private static List<Path> list(Path dir) throws IOException {
        // A missing folder gives an empty list, and sorting fixes the order first-wins relies on.
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> s = Files.list(dir)) {
            return s.sorted().toList();
        }
    }

    private static List<Path> walk(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            // Only regular files are returned, so folders are neither patched nor deleted.
            return s.filter(Files::isRegularFile).toList();
        }
    }

    private static void deleteTree(Path dir) throws IOException {
        if (Files.exists(dir)) {
            for (Path p : walk(dir)) {
                Files.delete(p);
            }
        }
    }

    /** Lets a nested zip stream read one entry without closing the outer stream. */
    private static final class NonClosing extends InputStream {
        private final InputStream in;

        NonClosing(InputStream in) {
            // close is not overridden, so InputStream's own close leaves the outer stream open.
            this.in = in;
        }

        @Override
        public int read() throws IOException {
            return in.read();
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            // Reads return -1 at the end of the current outer entry.
            return in.read(b, off, len);
        }
    }
}
