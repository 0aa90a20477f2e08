package calberex.minecraft.cenchants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;

import standin.Console;

/**
 * Boots the stand-in server with the plug-in in a clean working directory and drives it through
 * its console, as a user would.
 */
abstract class ConsoleTestBase {
    protected Console console;
    private ByteArrayOutputStream buffer;

    @BeforeEach
    void boot() throws Exception {
        deleteTree(new File("plugins").toPath());
        start();
    }

    /** Starts a server on what plugins/ holds now (a restart, when called again). */
    protected String start() throws Exception {
        buffer = new ByteArrayOutputStream();
        console = new Console(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        console.getServer().start();
        return output(0);
    }

    /** Runs console lines and returns what they printed. */
    protected String run(String... lines) {
        int start = buffer.size();
        for (String line : lines)
            console.run(line);
        return output(start);
    }

    private String output(int from) {
        return buffer.toString(StandardCharsets.UTF_8).substring(from);
    }

    protected static String read(String path) throws IOException {
        return Files.readString(Path.of(path));
    }

    protected static void write(String path, String text) throws IOException {
        Files.writeString(Path.of(path), text);
    }

    private static void deleteTree(Path root) throws IOException {
        if (!Files.exists(root))
            return;
        try (Stream<Path> paths = Files.walk(root)) {
            for (Path path : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator)
                Files.delete(path);
        }
    }
}
