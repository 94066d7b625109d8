/*
 * Always throws an IllegalArgumentException whose message is String.format(template, args).
 */
package app.net.error;

public class Preconditions {
    public static void fail(String template, Object... args) {
        throw new IllegalArgumentException(String.format(template, args));
    }
}
