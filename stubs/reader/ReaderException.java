// Stands in for zxing's ReaderException: no code was found or read in the frame.
package reader;

public final class ReaderException extends Exception {
}
