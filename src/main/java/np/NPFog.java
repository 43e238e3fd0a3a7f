package np;

public class NPFog {
    static int[] xorKeys = {0, 20172920, 3330792, 173208, 1260, 275915};

    // XORs the value with every key, last to first, to recover the original int.
    public static int decode(int value) {
        // XOR is self-inverse, so decode(decode(x)) returns x, whatever the key order.
        for (int i = xorKeys.length - 1; i >= 0; i--) {
            value ^= xorKeys[i];
        }
        return value;
    }
}
