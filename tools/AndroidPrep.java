/*
 * Prepares Android library inputs for a JDK-only build. The classes command merges every AAR's
 * class jars into one folder, and any other command drives aapt2 to compile and link resources.
 * main parses flag pairs into the shared opts map, which every step reads. The resource path first
 * dumps the framework's attribute names, then unpacks and patches each AAR's resources and
 * compiles them with the app's. It then pins ids from the hand-written R files through a
 * stable-ids file and links. Finally it checks the generated R.java against those ids and deletes
 * it.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step of the Maven build (run by exec-maven-plugin with the JDK alone):
 *   classes   --aars DIR --out DIR    the classes of every AAR (classes.jar and libs/*.jar) into one folder
 *   resources --aars DIR --res DIR[,DIR] --manifest FILE --assets DIR --framework APK --work DIR --apk FILE
 *             --java DIR --r FILE[,FILE] --extra PKG[:PKG]
 *             compiles the AARs' and the app's resources with Debian's aapt2, links them with the ids
 *             of the hand-written R files pinned, checks those ids and keeps the hand-written R files.
 */
public class AndroidPrep {
    static Map<String, String> opts = new HashMap<>();

    public static void main(String[] args) throws Exception {
        // Arguments after the command are read in pairs, and "--aars DIR" becomes key "aars" by
        // dropping two characters. A trailing unpaired argument is ignored.
        for (int i = 1; i + 1 < args.length; i += 2) opts.put(args[i].substring(2), args[i + 1]);
        if (args[0].equals("classes")) classes();
        else resources();
    }

    static List<Path> aars() throws IOException {
        Path dir = Paths.get(opts.get("aars"));
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            // Sorting fixes the AAR order, which decides which copy of a duplicate class file
            // survives in classes() and the order of the -R inputs given to aapt2 link.
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    static void wipe(Path dir) throws IOException {
        if (Files.exists(dir)) try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts children before their parents, so each directory is already empty
            // when it is deleted. The directory is then recreated empty.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
        Files.createDirectories(dir);
    }

    static void classes() throws IOException {
        Path out = Paths.get(opts.get("out"));
        wipe(out);
        for (Path aar : aars()) try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                // Only the root classes.jar and jars under libs/ are unpacked. A later jar
                // overwrites a file of the same path written by an earlier one.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar")))
                    unjar(zip.getInputStream(e), out);
            }
        }
    }

    static void unjar(InputStream in, Path out) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String n = e.getName();
            // Jar manifests, signature files and module descriptors are skipped, so the merged
            // folder holds only the jars' other files.
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.matches("META-INF/[^/]*\\.(SF|RSA|DSA)")
                    || n.endsWith("module-info.class")) continue;
            Path p = out.resolve(n);
            Files.createDirectories(p.getParent());
            // Copying from the ZipInputStream reads only the current entry, up to its end.
            Files.copy(jar, p, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void run(List<String> cmd) throws IOException, InterruptedException {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // The merged output is read completely before waitFor, so the child cannot stall on a full
        // pipe, and it goes into the error message on a nonzero exit.
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IllegalStateException(String.join(" ", cmd) + "\n" + output);
    }

    static final Pattern ANDROID_ATTR = Pattern.compile("android:(\\w+)");

    static void resources() throws Exception {
        Path work = Paths.get(opts.get("work")), java = Paths.get(opts.get("java"));
        String framework = opts.get("framework");
        wipe(work);
        wipe(java);
        Process dump = new ProcessBuilder("aapt2", "dump", "resources", framework).start();
        Set<String> frameworkAttrs = new HashSet<>();
        // Each "attr/name" line of the dump names an attribute the framework defines. fixUp keeps
        // only attributes from this set.
        Matcher m = Pattern.compile("resource 0x\\w+ attr/(\\w+)").matcher(new String(dump.getInputStream().readAllBytes()));
        while (m.find()) frameworkAttrs.add(m.group(1));
        dump.waitFor();

        // Inputs and extra packages are appended as they are produced. The stable-ids file named
        // here is written just before run(link).
        List<String> link = new ArrayList<>(List.of("aapt2", "link", "-o", opts.get("apk"), "-I", framework,
                "--manifest", opts.get("manifest"), "--java", java.toString(), "--auto-add-overlay",
                "--stable-ids", work.resolve("stable-ids.txt").toString()));
        List<String> packages = new ArrayList<>(List.of(opts.get("extra").split(":")));
        for (Path aar : aars()) {
            // For example, foo-1.2.aar unpacks to work/aar/foo-1.2.
            Path dir = work.resolve("aar").resolve(aar.getFileName().toString().replace(".aar", ""));
            String rTxt = "";
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory() || !(n.startsWith("res/") || n.equals("AndroidManifest.xml") || n.equals("R.txt"))) continue;
                    byte[] bytes = zip.getInputStream(e).readAllBytes();
                    if (n.equals("R.txt")) rTxt = new String(bytes, StandardCharsets.UTF_8).trim();
                    if (n.startsWith("res/") && n.endsWith(".xml")) bytes = fixUp(new String(bytes, StandardCharsets.UTF_8), frameworkAttrs).getBytes(StandardCharsets.UTF_8);
                    Path p = dir.resolve(n);
                    Files.createDirectories(p.getParent());
                    Files.write(p, bytes);
                }
            }
            // An AAR without res/ gets no compile step and adds no package.
            if (!Files.isDirectory(dir.resolve("res"))) continue;
            String manifest = Files.readString(dir.resolve("AndroidManifest.xml"));
            Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
            // A library's package is added only when its R.txt has content, so that aapt2 also
            // writes an R class for that package.
            if (!rTxt.isEmpty() && pm.find()) packages.add(pm.group(1));
            Path zip = work.resolve(dir.getFileName() + ".zip");
            run(List.of("aapt2", "compile", "--dir", dir.resolve("res").toString(), "-o", zip.toString()));
            link.addAll(List.of("-R", zip.toString()));
        }
        String[] appRes = opts.get("res").split(",");
        for (int i = 0; i < appRes.length; i++) {
            Path appZip = work.resolve("app" + i + ".zip");
            run(List.of("aapt2", "compile", "--dir", appRes[i], "-o", appZip.toString()));
            link.addAll(List.of("-R", appZip.toString()));
        }
        link.addAll(List.of("--extra-packages", String.join(":", packages)));
        if (Files.isDirectory(Paths.get(opts.get("assets")))) link.addAll(List.of("-A", opts.get("assets")));

        String appPackage = attr(Files.readString(Paths.get(opts.get("manifest"))), "package");
        Map<String, String> fixed = new TreeMap<>();
        for (String r : opts.get("r").split(",")) {
            for (Map.Entry<String, String> e : ids(Files.readString(Paths.get(r))).entrySet()) {
                // Keys look like "id/foo". The same key is allowed in several R files only with
                // the same id, and otherwise the build fails.
                String old = fixed.put(e.getKey(), e.getValue());
                if (old != null && !old.equals(e.getValue()))
                    throw new IllegalStateException(e.getKey() + " has two ids: " + old + " and " + e.getValue());
            }
        }
        // Each line reads "appPackage:type/name = 0x…". For example, style/Theme_X is pinned as
        // style/Theme.X.
        StringBuilder stable = new StringBuilder();
        // The R field Theme_X stands for the style Theme.X.
        fixed.forEach((k, v) -> stable.append(appPackage).append(':')
                .append(k.startsWith("style/") ? k.replace('_', '.') : k).append(" = ").append(v).append('\n'));
        Files.writeString(work.resolve("stable-ids.txt"), stable);
        run(link);

        Path generated = java.resolve(appPackage.replace('.', '/')).resolve("R.java");
        // The generated R.java is parsed the same way, and every pinned id must come back
        // unchanged. A field that is absent shows as "got null".
        Map<String, String> got = ids(Files.readString(generated));
        List<String> wrong = new ArrayList<>();
        fixed.forEach((k, v) -> { if (!v.equals(got.get(k))) wrong.add(k + ": wanted " + v + ", got " + got.get(k)); });
        if (!wrong.isEmpty()) throw new IllegalStateException("ids of the hand-written R files differ:\n" + String.join("\n", wrong));
        // Only the hand-written R files remain after this, together with any R classes aapt2 wrote
        // for extra packages.
        Files.delete(generated);
    }

    static String attr(String xml, String name) {
        // The first occurrence wins, and null is returned when the attribute is absent.
        Matcher m = Pattern.compile(name + "=\"([^\"]+)\"").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    /** type/name to 0x id of each `int name = value;` field of an R.java, styleables left out. */
    static Map<String, String> ids(String r) {
        Map<String, String> ids = new TreeMap<>();
        String type = null;
        // A class declaration sets the current type, and each int field after it is keyed under
        // the most recent class seen.
        Matcher m = Pattern.compile("class\\s+(\\w+)|int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;").matcher(r);
        while (m.find()) {
            if (m.group(1) != null) type = m.group(1);
            else if (type != null && !type.equals("styleable") && !type.equals("R")) {
                String v = m.group(3);
                long id = v.startsWith("0x") ? Long.parseLong(v.substring(2), 16) : Long.parseLong(v);
                // Decimal and hex normalise to one form, so 2131099650 and 0x7F060002 both become
                // 0x7f060002 and compare equal.
                ids.put(type + "/" + m.group(2), String.format("0x%08x", id));
            }
        }
        return ids;
    }

    /** What Android 10's aapt2 with the API-29 framework rejects in newer AARs. */
    static String fixUp(String xml, Set<String> frameworkAttrs) {
        StringBuilder out = new StringBuilder();
        // The alternatives match a bare attr declaration, a style item, and an attribute on an
        // element, in that group order.
        Matcher m = Pattern.compile("<attr name=\"android:(\\w+)\"\\s*/>|<item name=\"android:(\\w+)\"[^>]*>[^<]*</item>|\\s+android:(\\w+)=\"[^\"]*\"").matcher(xml);
        int last = 0;
        while (m.find()) {
            String name = m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3);
            out.append(xml, last, m.start());
            // Known framework attributes stay as they were. An unknown bare attr becomes a local
            // float attr named android_NAME, and unknown items and element attributes are dropped,
            // along with their leading whitespace.
            if (frameworkAttrs.contains(name)) out.append(m.group());
            else if (m.group(1) != null) out.append("<attr name=\"android_").append(name).append("\" format=\"float\"/>");
            last = m.end();
        }
        // The text after the last match is appended unchanged, so input with no matches is
        // returned as is.
        return out.append(xml.substring(last)).toString();
    }
}
