// Stands in for zxing's GenericGF (whose tables and arithmetic are private): the field GF(2^m) from a primitive polynomial.
package rscode;

import algebra.Polynomial;

public final class GaloisField {
    public final int[] expTable;
    public final int[] logTable;
    public final Polynomial zero;
    public final Polynomial one;
    public final int size;
    public final int generatorBase;

    public GaloisField(int primitive, int size, int generatorBase) {
        this.size = size;
        this.generatorBase = generatorBase;
        expTable = new int[size];
        logTable = new int[size];
        int x = 1;
        for (int i = 0; i < size; i++) {
            expTable[i] = x;
            x <<= 1;
            if (x >= size) {
                x ^= primitive;
            }
        }
        for (int i = 0; i < size - 1; i++) {
            logTable[expTable[i]] = i;
        }
        zero = new Polynomial(this, new int[]{0});
        one = new Polynomial(this, new int[]{1});
    }

    public int multiply(int a, int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        return expTable[(logTable[a] + logTable[b]) % (size - 1)];
    }

    public int inverse(int a) {
        if (a == 0) {
            throw new ArithmeticException();
        }
        return expTable[size - 1 - logTable[a]];
    }
}
