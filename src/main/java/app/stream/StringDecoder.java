package app.stream;

public class StringDecoder {

    /**
     * Hidden strings are kept as they are written; this gives its input back.
     */
    public static String decode(String text) {
        return text;
    }
}
