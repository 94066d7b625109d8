/*
 * Starts the backend server once per test JVM as a child java process, on the port taken from
 * APP_AU, and waits until that port accepts connections.
 */
package at.evterel.hotelvienna;

import java.io.File;
import java.net.Socket;
import java.net.URI;

/** Starts the backend stand-in (stubs/backend) once for the test JVM, on the port the settings name. */
public final class StandIn {

    private static Process server;

    public static synchronized void start() throws Exception {
        int port = URI.create(System.getenv("APP_AU")).getPort();
        // Skips the launch if this JVM already started the server or something already listens on
        // the port.
        if (server != null || answers(port)) {
            return;
        }
        // Runs Backend.java in single-file source mode, using the java of the running JVM.
        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/backend/Backend.java", String.valueOf(port)).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Polls every 100 ms for up to 30 s, failing early if the process has already exited.
        for (long end = System.currentTimeMillis() + 30000; !answers(port); Thread.sleep(100)) {
            if (System.currentTimeMillis() > end || !server.isAlive()) {
                throw new IllegalStateException("backend stand-in did not start on " + port);
            }
        }
    }

    private static boolean answers(int port) {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
