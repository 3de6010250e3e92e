/*
 * Unpacks every AAR named in the two list files and runs aapt once over the resources they bring.
 * main reads both lists with readList, placing test-only entries after the main ones and dropping
 * duplicates. For each AAR, main calls unzip on the archive into its own folder, then on each jar
 * found there into the shared classes folder. Only AARs from the main list that have a regular
 * file under res go through fixIds and have their manifest package collected. These collected res
 * folders and packages become the -S and --extra-packages arguments of one aapt process, and a
 * non-zero exit code ends the build with an exception.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step (run by exec-maven-plugin with the JDK's source launcher): Maven resolves AARs but never
 * puts them on a classpath. This unpacks each AAR listed in target/aars-main.txt and target/aars-test.txt,
 * copies its classes.jar and libs/*.jar into target/classes (kotlinc writes elsewhere: it can't resolve
 * the supertypes of classes that lie in its own output folder),
 * rewrites `<id name="x"/>` to `<item type="id" name="x"/>` in its values (aapt v1 rejects the former),
 * then runs aapt once over the app's res and every AAR's res, writing each package's R.java and
 * target/resources.ap_.
 * Arguments: basedir, build directory, framework-res.apk, extra packages of the app's own (':'-joined).
 */
public class Aar {
    /**
     * The match is textual and only the first hit counts, so package="com.x.y" anywhere in the
     * manifest text yields com.x.y.
     */
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");
    /**
     * Matches only the self-closing form with name as its sole attribute; a tag with other
     * attributes, or one written with a separate closing tag, is left as it is.
     */
    private static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = Path.of(args[1]);
        String frameworkRes = args[2];
        String ownPackages = args[3];
        // A missing list file reads as empty, so an absent test list just means no test AARs.
        List<String> main = readList(target.resolve("aars-main.txt"));
        Set<String> all = new LinkedHashSet<>(main);
        all.addAll(readList(target.resolve("aars-test.txt")));

        List<Path> resDirs = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>();
        for (String aar : all) {
            // A test-only AAR still has its jars unpacked into classes, but it adds no res folder
            // or package to the aapt run.
            boolean isMain = main.contains(aar);
            Path name = Path.of(aar).getFileName();
            // The folder name is the file name without .aar, e.g. foo-1.0.aar unpacks to
            // aars/foo-1.0.
            Path dir = target.resolve("aars").resolve(name.toString().replaceAll("\\.aar$", ""));
            unzip(Path.of(aar), dir);
            Path classes = target.resolve("classes");
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (Stream<Path> libs = Files.list(dir.resolve("libs"))) {
                    libs.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                }
            }
            // All jars go into the same folder with overwriting on, so a class present in several
            // jars ends up as the copy from the last jar unpacked.
            for (Path jar : jars) unzip(jar, classes);
            Path res = dir.resolve("res");
            // hasFiles leaves out res folders that hold only empty directories.
            if (isMain && Files.isDirectory(res) && hasFiles(res)) {
                // unzip has just restored the original files, so the rewrite is applied afresh on
                // every run.
                fixIds(res);
                resDirs.add(res);
                Matcher m = PACKAGE.matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find()) packages.add(m.group(1));
            }
        }
        // This one entry may itself hold several ':'-joined names, which still works because the
        // whole set is joined with ':' below.
        packages.add(ownPackages);

        Path gen = target.resolve("generated-sources/aapt");
        Files.createDirectories(gen);
        // The app's own res is the first -S, so its resources take precedence over same-named ones
        // in AARs, and --auto-add-overlay lets AAR res add resources the app lacks.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes, "-S", base.resolve("src/main/res").toString()));
        for (Path res : resDirs) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        // With --extra-packages, aapt writes one R.java per collected package, all using the same
        // ids, so library code that refers to its own R compiles against the merged table.
        cmd.addAll(List.of("--extra-packages", String.join(":", packages), "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        // inheritIO sends aapt's output to the build log.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        int code = aapt.waitFor();
        if (code != 0) throw new IllegalStateException("aapt failed with exit code " + code);
    }

    private static List<String> readList(Path file) throws IOException {
        List<String> list = new ArrayList<>();
        if (!Files.exists(file)) return list;
        // Splits on the platform path separator, trims each entry and drops blanks, e.g.
        // "a.aar:b.aar:" gives [a.aar, b.aar] on Unix.
        for (String p : Files.readString(file).trim().split(java.io.File.pathSeparator)) {
            if (!p.isBlank()) list.add(p.trim());
        }
        return list;
    }

    /**
     * The walk stops at the first regular file it finds.
     */
    private static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            return s.anyMatch(Files::isRegularFile);
        }
    }

    private static void unzip(Path zip, Path into) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // normalize folds ../ segments, so the startsWith test below can skip an entry
                // that would resolve outside the target folder.
                Path out = into.resolve(e.getName()).normalize();
                // && binds tighter than ||, so an entry is skipped when it lies outside the target
                // folder or is a META-INF file ending in .SF.
                if (!out.startsWith(into) || e.getName().startsWith("META-INF/") && e.getName().endsWith(".SF")) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    // Parent folders are created even when the archive has no directory entry for
                    // them.
                    Files.createDirectories(out.getParent());
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Only .xml files whose parent folder name starts with values are scanned, e.g. values or
     * values-v21.
     */
    private static void fixIds(Path res) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : (Iterable<Path>) s.filter(p -> p.getParent().getFileName().toString().startsWith("values")
                    && p.toString().endsWith(".xml"))::iterator) {
                String xml = Files.readString(f, StandardCharsets.UTF_8);
                String fixed = ID_TAG.matcher(xml).replaceAll("<item type=\"id\" name=\"$1\"/>");
                // A file is written back only when something was replaced, so unchanged files keep
                // their timestamps.
                if (!fixed.equals(xml)) Files.writeString(f, fixed, StandardCharsets.UTF_8);
            }
        }
    }
}
