// Stands in for zxing's ReedSolomonException: the received word cannot be corrected.
package rscode;

public final class CorrectionException extends Exception {
    public CorrectionException(String message) {
        super(message);
    }
}
