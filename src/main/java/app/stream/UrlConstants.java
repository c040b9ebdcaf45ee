package app.stream;

public class UrlConstants {
    /**
     * Splits a reference "channel|start" (a regular expression).
     */
    public static final String SEPARATOR = "\\|";
}
