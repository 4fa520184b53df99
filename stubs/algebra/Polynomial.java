// Stands in for zxing's GenericGFPoly (whose members are private): a polynomial over a GaloisField,
// coefficients from the highest degree down, without leading zeros.
package algebra;

import java.util.Arrays;

import rscode.GaloisField;

public final class Polynomial {
    public final GaloisField field;
    public final int[] coefficients;

    /**
     * An empty array is accepted here, and isZero then throws ArrayIndexOutOfBoundsException;
     * zxing's GenericGFPoly throws IllegalArgumentException for it.
     */
    public Polynomial(GaloisField field, int[] coefficients) {
        int first = 0;
        while (first < coefficients.length - 1 && coefficients[first] == 0) {
            first++;
        }
        this.field = field;
        this.coefficients = Arrays.copyOfRange(coefficients, first, coefficients.length);
    }

    public int degree() {
        return coefficients.length - 1;
    }

    public boolean isZero() {
        return coefficients[0] == 0;
    }

    public int getCoefficient(int degree) {
        return coefficients[coefficients.length - 1 - degree];
    }

    public int evaluateAt(int a) {
        int result = 0;
        for (int c : coefficients) {
            result = field.multiply(a, result) ^ c;
        }
        return result;
    }

    /**
     * Both polynomials are not checked for a shared field; GenericGFPoly throws
     * IllegalArgumentException when they differ.
     */
    public Polynomial addOrSubtract(Polynomial other) {
        int[] longer = coefficients.length >= other.coefficients.length ? coefficients : other.coefficients;
        int[] shorter = longer == coefficients ? other.coefficients : coefficients;
        int[] sum = longer.clone();
        int offset = longer.length - shorter.length;
        for (int i = 0; i < shorter.length; i++) {
            sum[offset + i] ^= shorter[i];
        }
        return new Polynomial(field, sum);
    }

    public Polynomial multiplyScalar(int scalar) {
        int[] product = new int[coefficients.length];
        for (int i = 0; i < product.length; i++) {
            product[i] = field.multiply(coefficients[i], scalar);
        }
        return new Polynomial(field, product);
    }
}
