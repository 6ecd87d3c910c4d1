/*
 * Prepares an Android app so a plain Maven compile can build it, and every later step depends on
 * the results of the earlier ones. main first unpacks each AAR and copies its classes, recording
 * what it copied so leftovers can be pruned. It then runs aapt once over the app's resources plus
 * every rewritten library res folder. The merged R.txt that aapt writes feeds the library R
 * classes. The static base and target paths, and the cached framework names, are shared by all
 * helpers, so main must set them first.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The Android steps of the Maven build, run by exec-maven-plugin before the compilers:
 * unpacks the AARs (classes to target/classes or target/test-classes, res/ to target/aar with the
 * rewrites Debian's aapt v1 needs), links src/main/res with aapt, writes the library R classes
 * from their R.txt with the merged ids, writes Robolectric's test_config.properties, and copies the
 * build set (buildset.txt) to target/buildset/java.
 *
 * Usage: java build-tools/AndroidBuild.java BASEDIR MAIN_AARS TEST_AARS AAPT_INCLUDE
 * (AAR lists separated by the path separator; BUILDSET=file in the environment picks another set).
 */
public class AndroidBuild {
    /**
     * Assigned once at the top of main. Every helper resolves its paths against these, so no other
     * method may run before main sets them.
     */
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        // paths keeps only entries ending in .aar, so jars or folders in the same list are
        // ignored. An empty list string gives no paths.
        List<Path> mainAars = paths(args[1]), testAars = paths(args[2]);
        Path include = Paths.get(args[3]);

        // kept collects the relative names of the class files copied into target/classes, which
        // prune keeps. Test AARs fill their own set because prune only walks target/classes.
        Set<String> kept = new HashSet<>();
        List<Path> resDirs = new ArrayList<>();
        Map<Path, String> rTxt = new LinkedHashMap<>();
        for (Path aar : mainAars) unpack(aar, target.resolve("classes"), kept, resDirs, rTxt, include);
        Set<String> keptTest = new HashSet<>();
        for (Path aar : testAars) unpack(aar, target.resolve("test-classes"), keptTest, resDirs, rTxt, include);
        // Runs after both unpack loops, so kept already holds every main AAR class.
        // target/test-classes is never pruned.
        prune(target.resolve("classes"), kept);

        Path gen = target.resolve("generated-sources/aapt");
        // Emptied first so that R classes of libraries no longer listed do not linger between
        // runs.
        deleteTree(gen);
        Files.createDirectories(gen);
        Path out = target.resolve("android");
        Files.createDirectories(out);
        // -m with -J writes the R.java for the custom package. --output-text-symbols writes R.txt
        // into target/android for libraryRClasses. -F writes the resource package that testConfig
        // points to.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-crunch", "--no-version-vectors", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", include.toString(), "-S", base.resolve("src/main/res").toString()));
        // Each rewritten AAR res folder becomes another -S, in the order the AARs were listed.
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        cmd.addAll(List.of("--custom-package", "com.bririzo.merp", "-J", gen.toString(),
                "--output-text-symbols", out.toString(), "-F", out.resolve("resources.ap_").toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // The inherited IO puts aapt's messages in the build log. A non-zero exit stops the run
        // before any library R class is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Must follow aapt, because it reads the R.txt that aapt has just written.
        libraryRClasses(out.resolve("R.txt"), rTxt, gen);
        testConfig(out);
        buildSet();
    }

    static List<Path> paths(String list) {
        List<Path> r = new ArrayList<>();
        for (String s : list.split(File.pathSeparator)) if (s.endsWith(".aar")) r.add(Paths.get(s));
        return r;
    }

    /** Unzips one AAR, once per version, and extracts its classes into classesDir. */
    static void unpack(Path aar, Path classesDir, Set<String> kept, List<Path> resDirs, Map<Path, String> rTxt,
            Path include) throws IOException {
        // The folder is named after the file without .aar, so foo-1.2.aar unpacks to
        // target/aar/foo-1.2. Another version gets a fresh folder, while an unchanged file reuses
        // its folder.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path dir = target.resolve("aar").resolve(name);
        // .done is written only after the unzip and the res rewrite both finish. If a run stops
        // midway, there is no marker, so the next run deletes the folder and unpacks it again.
        Path done = dir.resolve(".done");
        if (!Files.exists(done)) {
            deleteTree(dir);
            try (ZipInputStream z = new ZipInputStream(Files.newInputStream(aar))) {
                for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                    if (e.isDirectory()) continue;
                    Path f = dir.resolve("raw").resolve(e.getName()).normalize();
                    Files.createDirectories(f.getParent());
                    Files.copy(z, f, StandardCopyOption.REPLACE_EXISTING);
                }
            }
            Path res = dir.resolve("raw/res");
            // aapt only ever sees the rewritten copy in res/. raw/res stays as shipped.
            if (Files.isDirectory(res)) rewriteRes(res, dir.resolve("res"), include);
            Files.writeString(done, "");
        }
        Path raw = dir.resolve("raw");
        List<Path> jars = new ArrayList<>();
        // classes.jar comes first, then the libs/ jars in sorted name order. A later jar therefore
        // overwrites a same-named class copied from an earlier one.
        if (Files.exists(raw.resolve("classes.jar"))) jars.add(raw.resolve("classes.jar"));
        Path libs = raw.resolve("libs");
        if (Files.isDirectory(libs)) try (Stream<Path> s = Files.list(libs)) {
            s.filter(x -> x.toString().endsWith(".jar")).sorted().forEach(jars::add);
        }
        for (Path jar : jars) {
            // There is one list per jar and class folder, such as classes.jar.classes.list and
            // classes.jar.test-classes.list. An AAR used for both main and test therefore tracks
            // each copy separately.
            Path listFile = dir.resolve(jar.getFileName() + "." + classesDir.getFileName() + ".list");
            if (Files.exists(listFile)) {
                List<String> names = Files.readAllLines(listFile);
                // The jar is skipped only when every name it listed still exists. Its names still
                // go into kept so prune leaves them in place. If any one is gone, the whole jar is
                // extracted again.
                if (names.stream().allMatch(n -> Files.exists(classesDir.resolve(n)))) { kept.addAll(names); continue; }
            }
            List<String> names = new ArrayList<>();
            try (ZipInputStream z = new ZipInputStream(Files.newInputStream(jar))) {
                for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                    // Every jar has META-INF/MANIFEST.MF, so copying it would only let each jar
                    // overwrite the previous one.
                    if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) continue;
                    Path f = classesDir.resolve(e.getName()).normalize();
                    Files.createDirectories(f.getParent());
                    Files.copy(z, f, StandardCopyOption.REPLACE_EXISTING);
                    names.add(e.getName());
                }
            }
            // Written only after the whole jar was copied, so a failed extraction leaves no list
            // and is redone next run.
            Files.write(listFile, names);
            kept.addAll(names);
        }
        // Added on every run, whether cached or freshly unpacked, because resDirs starts empty
        // each time main runs.
        if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res"));
        Path manifest = raw.resolve("AndroidManifest.xml"), r = raw.resolve("R.txt");
        // A library gets an R class only when it has both a manifest and an R.txt. The package is
        // the first package="…" found by a text search of the manifest.
        if (Files.exists(manifest) && Files.exists(r)) {
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
            if (m.find()) rTxt.put(r, m.group(1));
        }
    }

    /** Removes what an earlier compile left in target/classes, keeping the AARs' classes. */
    static void prune(Path classesDir, Set<String> kept) throws IOException {
        // On a clean build the folder does not exist yet, so there is nothing to prune.
        if (!Files.isDirectory(classesDir)) return;
        try (Stream<Path> s = Files.walk(classesDir)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // Separators become '/' so the path matches the zip entry names stored in kept,
                // for example a/b/C.class. Only files are deleted; emptied folders stay.
                String rel = classesDir.relativize(f).toString().replace(File.separatorChar, '/');
                if (!kept.contains(rel)) Files.delete(f);
            }
        }
    }

    /**
     * Null until the first call to framework(). It then holds the dump for the rest of the run, so
     * later calls return it even if given another path.
     */
    static Set<String> framework;

    /** The names that the framework resources given to aapt's -I define, as "type/name". */
    static Set<String> framework(Path include) throws IOException {
        if (framework != null) return framework;
        framework = new HashSet<>();
        Process p = new ProcessBuilder("aapt", "dump", "resources", include.toString()).start();
        // A spec line naming android:attr/textColor is stored as attr/textColor, the type/name key
        // that dropNewer looks up.
        Matcher m = Pattern.compile("spec resource 0x[0-9a-f]+ android:([a-z]+/[A-Za-z0-9_.]+)")
                .matcher(new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        while (m.find()) framework.add(m.group(1));
        return framework;
    }

    /**
     * The text rewrites that let aapt v1 read modern AAR resources against the API 29 framework:
     * folders for API 30 and up are left out, and uses of framework attributes that API 29 lacks
     * (android:lStar …) are dropped.
     */
    static void rewriteRes(Path from, Path to, Path include) throws IOException {
        // Read before any file of this AAR, so all AARs share one aapt dump.
        Set<String> fw = framework(include);
        Map<String, String> macros = new HashMap<>();
        // Macros from every XML file of the AAR are collected first, since a use may sit in a
        // different file from its definition.
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        // Finds a version qualifier anywhere in the folder name, such as values-v31 or
        // drawable-night-v30.
        Pattern newer = Pattern.compile("-v(\\d+)");
        List<Path> files;
        try (Stream<Path> s = Files.walk(from)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
        for (Path f : files) {
            if (!f.toString().endsWith(".xml")) continue;
            Matcher m = macro.matcher(Files.readString(f, StandardCharsets.UTF_8));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path f : files) {
            String folder = f.getParent().getFileName().toString();
            Matcher v = newer.matcher(folder);
            // values-v31 gives 31 > 29, so its files are not copied at all. values-v29 and folders
            // without -vN pass.
            if (v.find() && Integer.parseInt(v.group(1)) > 29) continue;
            Path dest = to.resolve(from.relativize(f).toString());
            Files.createDirectories(dest.getParent());
            // Non-XML files, such as images, are copied unchanged.
            if (!f.toString().endsWith(".xml")) { Files.copy(f, dest, StandardCopyOption.REPLACE_EXISTING); continue; }
            String x = Files.readString(f, StandardCharsets.UTF_8);
            x = x.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            // Macro definitions are removed. Each @macro/name used as element text or as a quoted
            // attribute value is replaced by its collected value. A use whose name was never
            // defined is left as written.
            x = macro.matcher(x).replaceAll("");
            for (Map.Entry<String, String> e : macros.entrySet())
                x = x.replace("@macro/" + e.getKey() + "<", e.getValue() + "<")
                        .replace("\"@macro/" + e.getKey() + "\"", "\"" + e.getValue() + "\"");
            // A dimen ending in %, such as 50%, becomes a fraction item with the same value.
            x = x.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>",
                    "<item type=\"dimen\" name=\"$1\" format=\"fraction\">$2</item>");
            // The three passes drop, in turn, attr declarations, style items and XML attributes
            // that name an android: attribute missing from the framework dump. Names the dump
            // holds are kept.
            x = dropNewer(x, Pattern.compile("<attr name=\"android:([A-Za-z0-9_]+)\"[^>]*/>"), "attr", fw);
            x = dropNewer(x, Pattern.compile("<item name=\"android:([A-Za-z0-9_]+)\"[^>]*>[^<]*</item>"), "attr", fw);
            x = dropNewer(x, Pattern.compile("\\s+android:([A-Za-z0-9_]+)=\"[^\"]*\""), "attr", fw);
            if (folder.startsWith("values")) {
                // In values folders, the format is stripped from redeclared android: attrs,
                // whether format comes after the name or before it.
                x = x.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                        .replaceAll("<attr format=\"[^\"]*\" (name=\"android:[^\"]+\")", "<attr $1");
            } else if (folder.startsWith("layout")) {
                // @id/ references in layouts become @+id/, so aapt creates any id that no other
                // file declares.
                x = x.replace("\"@id/", "\"@+id/");
            }
            Files.writeString(dest, x, StandardCharsets.UTF_8);
        }
    }

    /**
     * Each match's first group names an attribute. The match is kept, quoted so $ and \ stay
     * literal, when type/name is in fw, and is replaced by nothing otherwise. For example, with
     * type attr, android:foo="1" is removed unless fw holds attr/foo.
     */
    static String dropNewer(String x, Pattern p, String type, Set<String> fw) {
        Matcher m = p.matcher(x);
        StringBuilder b = new StringBuilder();
        while (m.find()) m.appendReplacement(b, fw.contains(type + "/" + m.group(1)) ? Matcher.quoteReplacement(m.group()) : "");
        return m.appendTail(b).toString();
    }

    /** One R class per library package, holding its own R.txt names with the merged table's ids. */
    static void libraryRClasses(Path merged, Map<Path, String> rTxt, Path gen) throws IOException {
        // An R.txt line splits into Java type, resource type, name and value. ids keys each merged
        // line by "resource type name", for example "id pager", and keeps the whole line. Lines
        // with fewer than four parts are ignored.
        Map<String, String> ids = new HashMap<>();
        for (String line : Files.readAllLines(merged)) {
            String[] p = line.split(" ", 4);
            if (p.length == 4) ids.put(p[1] + " " + p[2], line);
        }
        Map<String, TreeMap<String, TreeSet<String>>> byPackage = new TreeMap<>();
        for (Map.Entry<Path, String> e : rTxt.entrySet()) {
            // The app's own package is skipped because aapt already wrote its R class through
            // --custom-package.
            if (e.getValue().equals("com.bririzo.merp")) continue;
            // Sorted maps and sets order the packages, inner classes and lines, so each run writes
            // identical text.
            TreeMap<String, TreeSet<String>> types = byPackage.computeIfAbsent(e.getValue(), k -> new TreeMap<>());
            for (String line : Files.readAllLines(e.getKey())) {
                String[] p = line.split(" ", 4);
                // A library line needs only type and name. Its own value is never used; the value
                // always comes from the merged line.
                if (p.length < 3) continue;
                String have = ids.get(p[1] + " " + p[2]);
                // A framework attribute that API 29 lacks (android:lStar) reads as its library twin (lStar).
                String twin = p[2].replace("_android_", "_");
                // For example, if styleable Foo_android_bar is missing but Foo_bar is present, the
                // Foo_bar line is taken and its name is swapped back to Foo_android_bar, keeping
                // the merged value.
                if (have == null && !twin.equals(p[2]) && ids.containsKey(p[1] + " " + twin))
                    have = ids.get(p[1] + " " + twin).replace(" " + twin + " ", " " + p[2] + " ");
                // Names the merged table lacks under both spellings are left out of the library's
                // class.
                if (have != null) types.computeIfAbsent(p[1], k -> new TreeSet<>()).add(have);
            }
        }
        for (Map.Entry<String, TreeMap<String, TreeSet<String>>> e : byPackage.entrySet()) {
            StringBuilder b = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, TreeSet<String>> t : e.getValue().entrySet()) {
                b.append("  public static final class ").append(t.getKey()).append(" {\n");
                for (String line : t.getValue()) {
                    String[] p = line.split(" ", 4);
                    // Writes the Java type, the field name and the value text copied as-is from
                    // R.txt, as a non-final public static field.
                    b.append("    public static ").append(p[0]).append(' ').append(p[2]).append(" = ")
                            .append(p[3]).append(";\n");
                }
                b.append("  }\n");
            }
            // Package dots become folders, so a.b.c goes to gen/a/b/c/R.java.
            Path f = gen.resolve(e.getKey().replace('.', '/')).resolve("R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, b.append("}\n").toString());
        }
    }

    static void testConfig(Path out) throws IOException {
        // Written under com/android/tools in test-classes, the classpath location from which
        // Robolectric reads test_config.properties.
        Path f = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(f.getParent());
        // Points at the resources.ap_ that aapt wrote and at the source manifest, with the same
        // custom package given to aapt.
        Files.writeString(f, "android_resource_apk=" + out.resolve("resources.ap_") + "\n"
                + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_custom_package=com.bririzo.merp\n");
    }

    /** Copies the files that buildset.txt lists (paths under src/main/java) to target/buildset/java. */
    static void buildSet() throws IOException {
        String env = System.getenv("BUILDSET");
        // If BUILDSET is unset or empty, buildset.txt in the base folder is used. A relative
        // BUILDSET is resolved against the working directory.
        Path list = env == null || env.isEmpty() ? base.resolve("buildset.txt") : Paths.get(env);
        Path src = base.resolve("src/main/java"), dest = target.resolve("buildset/java");
        // Emptied first so that files removed from the list do not stay behind.
        deleteTree(dest);
        Files.createDirectories(dest);
        for (String line : Files.readAllLines(list)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            Path to = dest.resolve(line);
            Files.createDirectories(to.getParent());
            // No replace option is given, so a path listed twice throws
            // FileAlreadyExistsException. A listed file that does not exist also ends the run.
            Files.copy(src.resolve(line), to);
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse path order visits children before their folder, so each folder is empty when
            // it is deleted. A missing folder is a no-op.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
