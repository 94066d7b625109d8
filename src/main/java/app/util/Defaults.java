/*
 * Exposes one mutable static default buffer size, 1024 plus one.
 */
package app.util;

public class Defaults {
    public static int bufferSize = 1024 + 1;
}
