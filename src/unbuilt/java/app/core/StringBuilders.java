/*
 * Appends a value and then the delimiter to the given builder, changing it, and returns the
 * builder's whole text.
 */
package app.core;

public final class StringBuilders {

    public static String appendJoined(StringBuilder sb, Object args, String delimiter) {
        sb.append(args);
        sb.append(delimiter);
        return sb.toString();
    }
}
