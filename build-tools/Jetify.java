/*
 * Rewrites class files from the given jars so that references to a fixed set of support-library
 * class names point at AndroidX names, and unpacks every entry except directories and the manifest
 * into the output folder. Each .class entry goes through ASM: a ClassReader feeds a ClassRemapper
 * backed by a SimpleRemapper over MAP, and a ClassWriter produces the new bytes. Other entries are
 * copied byte for byte. Support-library names that MAP lacks are collected while remapping. After
 * all jars are done, any such names are printed and the process exits with status 1, but files
 * already written stay in place.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;

/**
 * What Gradle's Jetifier did for pre-AndroidX jars, for the few classes they use: rewrites
 * android.support.v4.app.{Fragment,FragmentActivity,FragmentManager,FragmentTransaction} to
 * their androidx.fragment.app twins (and ActivityCompat, ContextCompat, NonNull to AndroidX's),
 * and unpacks the rewritten classes into a folder.
 *
 * Usage (Java's source launcher): java -cp asm.jar:asm-commons.jar:asm-tree.jar Jetify.java OUT_DIR JAR...
 */
public class Jetify {
    /**
     * Keys and values are internal names with slashes, the form the remapper looks up. Map.of
     * rejects duplicate keys when the class initializes.
     */
    private static final Map<String, String> MAP = Map.of(
            "android/support/v4/app/Fragment", "androidx/fragment/app/Fragment",
            "android/support/v4/app/FragmentActivity", "androidx/fragment/app/FragmentActivity",
            "android/support/v4/app/FragmentManager", "androidx/fragment/app/FragmentManager",
            "android/support/v4/app/FragmentTransaction", "androidx/fragment/app/FragmentTransaction",
            "android/support/v4/app/ActivityCompat", "androidx/core/app/ActivityCompat",
            "android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat",
            "android/support/annotation/NonNull", "androidx/annotation/NonNull");

    public static void main(String[] args) throws IOException {
        Path outDir = Paths.get(args[0]);
        Set<String> unmapped = new TreeSet<>();
        // super.map returns null for names not in MAP, and ClassRemapper then keeps the name as it
        // is. The override records support-library names among these. Keys containing a dot are
        // skipped because SimpleRemapper builds member keys as owner.name, and those are not class
        // names.
        SimpleRemapper remapper = new SimpleRemapper(MAP) {
            @Override
            public String map(String key) {
                String mapped = super.map(key);
                if (mapped == null && key.startsWith("android/support/") && key.indexOf('.') < 0) {
                    unmapped.add(key);
                }
                return mapped;
            }
        };
        // args[0] is the output folder and each later argument is a jar. classes counts the
        // rewritten .class entries of one jar, for the log line.
        for (int i = 1; i < args.length; i++) {
            int classes = 0;
            try (InputStream in = Files.newInputStream(Paths.get(args[i]));
                    ZipInputStream zip = new ZipInputStream(in)) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                    // The manifest is never written out.
                    if (e.isDirectory() || e.getName().equals("META-INF/MANIFEST.MF")) {
                        continue;
                    }
                    // On a ZipInputStream, readAllBytes stops at the end of the current entry.
                    byte[] bytes = zip.readAllBytes();
                    if (e.getName().endsWith(".class")) {
                        // Flags 0 make the writer copy stack sizes and frames as read, with names
                        // remapped, instead of computing them.
                        ClassWriter writer = new ClassWriter(0);
                        new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0);
                        bytes = writer.toByteArray();
                        classes++;
                    }
                    // The entry name becomes a relative path under outDir. Parent folders are
                    // created here because directory entries were skipped. An entry with the same
                    // name in a later jar overwrites the earlier file.
                    Path out = outDir.resolve(e.getName());
                    Files.createDirectories(out.getParent());
                    Files.write(out, bytes);
                }
            }
            System.out.println("[jetify] " + args[i] + ": " + classes + " classes -> " + outDir);
        }
        // This check runs only after every jar has been processed.
        if (!unmapped.isEmpty()) {
            System.err.println("[jetify] no AndroidX name known for: " + unmapped);
            System.exit(1);
        }
    }
}
