import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

/**
 * Run by the build (java source-file mode, JDK 11+): for every *.aar in AAR_DIR
 *  - the classes of classes.jar and libs/*.jar are extracted into CLASSES_DIR
 *    (so they are on javac's and surefire's class path with no extra configuration);
 *  - res/ and AndroidManifest.xml are extracted into AAR_DIR/<aar name>/ for aapt.
 * Usage: java UnpackAars.java AAR_DIR CLASSES_DIR [AAR_DIR CLASSES_DIR ...]
 */
public class UnpackAars {
  public static void main(String[] args) throws IOException {
    for (int i = 0; i + 1 < args.length; i += 2) {
      Path aarDir = Paths.get(args[i]), classesDir = Paths.get(args[i + 1]);
      if (!Files.isDirectory(aarDir)) continue;
      List<Path> aars = new ArrayList<>();
      try (DirectoryStream<Path> ds = Files.newDirectoryStream(aarDir, "*.aar")) { ds.forEach(aars::add); }
      Collections.sort(aars);
      for (Path aar : aars) {
        String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
        Path out = aarDir.resolve(name);
        int classes = 0;
        try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(Files.newInputStream(aar)))) {
          for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory()) continue;
            if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
              classes += extractJar(new ZipInputStream(zin), classesDir);  // nested stream, not closed
            } else if (n.startsWith("res/") || n.equals("AndroidManifest.xml") || n.equals("R.txt")) {
              copy(zin, out.resolve(n));
            }
          }
        }
        System.out.println("[aar] " + name + ": " + classes + " classes -> " + classesDir
            + (Files.isDirectory(out.resolve("res")) ? ", res -> " + out.resolve("res") : ""));
      }
    }
  }

  static int extractJar(ZipInputStream jar, Path dest) throws IOException {
    int n = 0;
    for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
      if (e.isDirectory() || !e.getName().endsWith(".class")) continue;
      copy(jar, dest.resolve(e.getName()));
      n++;
    }
    return n;
  }

  static void copy(InputStream in, Path target) throws IOException {
    Files.createDirectories(target.getParent());
    Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
  }
}
