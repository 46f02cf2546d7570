/*
 * Build tool (JDK only), run by Maven before compiling: unpacks the AndroidX AARs that Maven copied
 * (classes.jar into the classes folder, res/ into a folder per AAR) and runs Debian's aapt once, which
 * writes R.java for the app and each AAR package and the resource apk that Robolectric loads.
 * Arguments: aarDir classesDir workDir manifest appRes frameworkApk genDir apk
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Everything happens in main. The only state carried from one AAR to the next is the growing aapt
 * command and the list of package names.
 */
public class AndroidResources {
    public static void main(String[] args) throws Exception {
        Path aarDir = Paths.get(args[0]), classes = Paths.get(args[1]), work = Paths.get(args[2]);
        // The app's own manifest and res folder come first. The loop then appends one -S folder
        // after them for each AAR that has resources.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", args[3], "-S", args[4]));
        List<String> packages = new ArrayList<>();
        File[] aars = aarDir.toFile().listFiles((d, n) -> n.endsWith(".aar"));
        // Sorting by file name fixes the order of the -S folders and of the extra packages, so the
        // same AARs always give the same command. A missing or unreadable aarDir gives no AARs.
        Arrays.sort(aars == null ? new File[0] : aars);
        for (File aar : aars == null ? new File[0] : aars) {
            // Every ".aar" in the name is removed, so core-1.0.aar unpacks to
            // workDir/core-1.0/res.
            Path res = work.resolve(aar.getName().replace(".aar", "")).resolve("res");
            boolean hasRes = false;
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (n.equals("classes.jar")) {
                        unjar(zip.getInputStream(e), classes);
                    } else if (n.equals("AndroidManifest.xml")) {
                        String m = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                        // Only the first package attribute in the manifest text is taken. A
                        // manifest without one adds no package.
                        Matcher p = Pattern.compile("package=\"([^\"]+)\"").matcher(m);
                        if (p.find()) packages.add(p.group(1));
                    } else if (n.startsWith("res/") && !e.isDirectory()) {
                        // Cutting the "res/" prefix keeps the rest of the path, so
                        // res/layout/a.xml lands at layout/a.xml under this AAR's res folder.
                        Path out = res.resolve(n.substring(4));
                        Files.createDirectories(out.getParent());
                        byte[] data = zip.getInputStream(e).readAllBytes();
                        // For example, <id name="x"/> becomes <item type="id" name="x"/>. Only
                        // .xml files under a folder whose name starts with values are rewritten.
                        if (n.startsWith("res/values") && n.endsWith(".xml")) {
                            // aapt v1 doesn't know <id name="x"/>
                            data = new String(data, StandardCharsets.UTF_8)
                                    .replaceAll("<id name=", "<item type=\"id\" name=")
                                    .getBytes(StandardCharsets.UTF_8);
                        }
                        Files.write(out, data);
                        hasRes = true;
                    }
                }
            }
            // An AAR with only classes.jar and a manifest adds no -S, because no res folder was
            // written for it.
            if (hasRes) {
                cmd.add("-S");
                cmd.add(res.toString());
            }
        }
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            // Packages are joined with colons, so two AARs give "a.b:c.d".
            cmd.add(String.join(":", packages));
        }
        // The folder must exist before aapt writes the R.java files into it.
        Files.createDirectories(Paths.get(args[6]));
        cmd.addAll(List.of("-I", args[5], "-J", args[6], "-F", args[7]));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // aapt prints to this process's console. A nonzero exit stops the build, and the message
        // holds the full command.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + cmd);
    }

    private static void unjar(InputStream in, Path dir) throws IOException {
        try (ZipInputStream jar = new ZipInputStream(in)) {
            for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
                // Only .class and .kotlin_module entries are written. A file already at the same
                // path, for example from an earlier AAR, is overwritten.
                if (e.isDirectory() || !(e.getName().endsWith(".class") || e.getName().endsWith(".kotlin_module"))) continue;
                Path out = dir.resolve(e.getName());
                Files.createDirectories(out.getParent());
                Files.write(out, jar.readAllBytes());
            }
        }
    }
}
