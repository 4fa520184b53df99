/*
 * Returns its argument unchanged; a null input gives null.
 */
package app.core;

// Where the app's strings are hidden, their text stays as it is: this passes it through unchanged.
public final class StringDecoder {

    public static String decodeBase64Split(String text) {
        return text;
    }
}
