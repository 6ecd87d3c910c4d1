import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;

/**
 * Tries every file of src/main/java that buildset.txt does not hold, together with the set: it
 * compiles them all with Maven, drops the files that have errors, and compiles again until the rest
 * compiles. It reports which outside files now compile and, for the others, the errors that hold them
 * back (the round says whether a file failed on its own, round 1, or only once others were dropped).
 *
 * It works on a copy of the project in target/try/work, so the project may change meanwhile.
 * Usage (from the project's root): java build-tools/TryRest.java [--add] [--dir=D] [PATH ...]
 * --add appends the files that now compile to buildset.txt; --dir=D works in D instead of target/try
 * (so that several tries can run at once); PATHs (files or folders under src/main/java) limit the
 * files tried beside the set to those. The report is report.txt in that folder.
 * --once compiles the whole tree a single time and prints the errors of the files under the PATHs
 * (a quick look at the Kotlin side: javac runs only once every Kotlin file compiles).
 */
public class TryRest {
    static final Pattern ERROR = Pattern.compile(
            "^\\[ERROR\\] (/\\S+?\\.(?:kt|java))(?::? ?\\((\\d+), \\d+\\)|:\\[(\\d+),\\d+\\])? ?(.*)$");

    /** The vendored fragments that the README leaves out of the set, with the reason. */
    static final List<String> LEFT_OUT = List.of("io/vavr/", "com/zebra/", "com/elmeno/");

    public static void main(String[] args) throws Exception {
        boolean add = Arrays.asList(args).contains("--add");
        boolean once = Arrays.asList(args).contains("--once");
        String dirArg = Arrays.stream(args).filter(a -> a.startsWith("--dir=")).map(a -> a.substring(6))
                .findFirst().orElse("target/try");
        List<String> only = Arrays.stream(args).filter(a -> !a.startsWith("--"))
                .map(a -> a.replaceFirst("^src/main/java/", "")).collect(Collectors.toList());
        Path base = Paths.get("").toAbsolutePath(), src = base.resolve("src/main/java");
        Path setFile = base.resolve("buildset.txt");
        TreeSet<String> set = new TreeSet<>(read(setFile));
        TreeSet<String> all;
        try (Stream<Path> s = Files.walk(src)) {
            all = s.filter(p -> p.toString().endsWith(".kt") || p.toString().endsWith(".java"))
                    .map(p -> src.relativize(p).toString().replace(File.separatorChar, '/'))
                    .filter(p -> LEFT_OUT.stream().noneMatch(p::startsWith))
                    .filter(p -> once || only.isEmpty() || set.contains(p) || only.stream().anyMatch(p::startsWith))
                    .collect(Collectors.toCollection(TreeSet::new));
        }
        TreeSet<String> trial = new TreeSet<>(all);
        Map<String, List<String>> errors = new TreeMap<>();
        Map<String, Integer> round = new HashMap<>();
        Path dir = base.resolve(dirArg), work = dir.resolve("work");
        deleteTree(work);
        for (String part : List.of("pom.xml", "build-tools", "src/main", "stubs")) copyTree(base.resolve(part), work.resolve(part));
        String prefix = work.resolve("target/buildset/java") + "/";
        for (int r = 1; ; r++) {
            Files.write(dir.resolve("buildset.txt"), trial);
            ProcessBuilder pb = new ProcessBuilder("mvn", "-B", "-q", "compile").directory(work.toFile())
                    .redirectErrorStream(true);
            pb.environment().put("BUILDSET", dir.resolve("buildset.txt").toString());
            Process p = pb.start();
            List<String> log = new BufferedReader(new InputStreamReader(p.getInputStream())).lines()
                    .collect(Collectors.toList());
            int code = p.waitFor();
            Files.write(dir.resolve("round" + r + ".log"), log);
            if (once) {
                String work0 = prefix;
                log.stream().filter(l -> ERROR.matcher(l).matches() && l.contains(work0)).distinct()
                        .map(l -> l.replace(work0, ""))
                        .filter(l -> only.isEmpty() || only.stream().anyMatch(o -> l.startsWith("[ERROR] " + o)))
                        .forEach(System.out::println);
                System.out.println(code == 0 ? "the whole tree compiles" : "log: " + dir.resolve("round1.log"));
                return;
            }
            if (code == 0) break;
            Set<String> failed = new TreeSet<>();
            for (String line : log) {
                Matcher m = ERROR.matcher(line);
                if (!m.matches() || !m.group(1).startsWith(prefix)) continue;
                String f = m.group(1).substring(prefix.length());
                String at = m.group(2) != null ? m.group(2) : m.group(3);
                failed.add(f);
                List<String> list = errors.computeIfAbsent(f, k -> new ArrayList<>());
                String e = (at == null ? "" : at + ": ") + m.group(4);
                if (!list.contains(e)) list.add(e);
                round.putIfAbsent(f, r);
            }
            if (failed.isEmpty()) {
                log.stream().skip(Math.max(0, log.size() - 40)).forEach(System.out::println);
                throw new IllegalStateException("the build failed with no error in a source file");
            }
            trial.removeAll(failed);
            System.out.println("round " + r + ": " + failed.size() + " files with errors, " + trial.size() + " left");
        }

        TreeSet<String> now = new TreeSet<>(trial);
        now.removeAll(set);
        TreeSet<String> broken = new TreeSet<>(set);
        broken.removeAll(trial);
        List<String> out = new ArrayList<>();
        out.add("in the set: " + set.size() + "; outside, tried: " + (all.size() - set.size())
                + "; outside that now compile: " + now.size() + "; set files that fail: " + broken.size());
        Map<String, Integer> kinds = new HashMap<>();
        for (Map.Entry<String, List<String>> e : errors.entrySet())
            if (!set.contains(e.getKey()) && round.get(e.getKey()) == 1)
                for (String msg : e.getValue())
                    kinds.merge(msg.replaceFirst("^\\d+: ", "").replaceAll("'[^']*'", "'…'")
, 1, Integer::sum);
        out.add("");
        out.add("most common errors (files failing on their own):");
        kinds.entrySet().stream().sorted(Map.Entry.<String, Integer>comparingByValue().reversed()).limit(25)
                .forEach(e -> out.add(String.format("%6d  %s", e.getValue(), e.getValue() > 0 ? e.getKey() : "")));
        out.add("");
        out.add("now compile:");
        now.forEach(f -> out.add("  " + f));
        if (!broken.isEmpty()) {
            out.add("");
            out.add("set files that fail with the rest:");
            broken.forEach(f -> out.add("  " + f));
        }
        out.add("");
        out.add("still failing (round 1: own errors; later: after the files they use were dropped):");
        for (Map.Entry<String, List<String>> e : errors.entrySet()) {
            if (set.contains(e.getKey()) && !broken.contains(e.getKey())) continue;
            out.add("  " + e.getKey() + " (round " + round.get(e.getKey()) + ", " + e.getValue().size() + " errors)");
            e.getValue().stream().limit(5).forEach(m -> out.add("      " + m));
        }
        Files.write(dir.resolve("report.txt"), out);
        out.stream().limit(40).forEach(System.out::println);
        System.out.println("full report: " + dir.resolve("report.txt"));
        if (add && !now.isEmpty()) {
            List<String> lines = new ArrayList<>(read(setFile));
            TreeSet<String> merged = new TreeSet<>(lines.stream().filter(l -> !l.startsWith("#")).collect(Collectors.toList()));
            merged.addAll(now);
            List<String> header = Files.readAllLines(setFile).stream().filter(l -> l.startsWith("#")).collect(Collectors.toList());
            header.addAll(merged);
            Files.write(setFile, header);
            System.out.println("added " + now.size() + " files to buildset.txt");
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        if (!Files.exists(from)) return;
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : s.collect(Collectors.toList())) {
                Path t = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(t);
                else { Files.createDirectories(t.getParent()); Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING); }
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }

    static List<String> read(Path f) throws IOException {
        return Files.readAllLines(f).stream().map(String::trim).filter(l -> !l.isEmpty() && !l.startsWith("#"))
                .collect(Collectors.toList());
    }
}
