/*
 * Standard Base64 with the + and / alphabet and = padding, turning bytes into text and back. Two
 * static initializers build the 64-character alphabet and its reverse table. Encoding walks the
 * input three bytes at a time into four characters, and decoding does the reverse after stripping
 * padding. The output is one unbroken run of characters.
 */
package by.dalviria.shared.storage;

/**
 * Base64 utils
 *
 */
class Base64 {
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private static final char[] ALPHABET = new char[64];

    static {
        int idx = 0;

        for (char c = 'A'; c <= 'Z'; c++) {
            ALPHABET[idx++] = c;
        }

        for (char c = 'a'; c <= 'z'; c++) {
            ALPHABET[idx++] = c;
        }

        for (char c = '0'; c <= '9'; c++) {
            ALPHABET[idx++] = c;
        }
        ALPHABET[idx++] = '+';
        ALPHABET[idx++] = '/';
    }

    /**
     * Indexed by ASCII code, with -1 marking characters outside the alphabet, which decodeRange
     * rejects.
     */
    private static final byte[] DECODE_TABLE = new byte[128];

    static {
        for (int i = 0; i < DECODE_TABLE.length; i++) {
            DECODE_TABLE[i] = -1;
        }

        for (int i = 0; i < ALPHABET.length; i++) {
            DECODE_TABLE[ALPHABET[i]] = (byte) i;
        }
    }

    public static char[] encode(final byte[] input) {
        return encodeRange(input, 0, input.length);
    }

    public static char[] encodeRange(final byte[] input, final int offset, final int length) {
        // olen counts the real characters before padding. For example, length 4 gives (16+2)/3 = 6
        // while out is rounded up to 8, so the last two slots get '='.
        int olen  = (4 * length + 2) / 3;
        char[] out = new char[((length + 2) / 3) * 4];
        int ioff;
        int end = length + offset;
        int ooff = 0;
        for (ioff = offset; ioff < end; ) {
            int i0 = input[ioff++] & 0xFF;
            // Missing trailing bytes read as 0 so the last group still yields four indices, and
            // padding then hides the unused ones.
            int i1 = ioff < end ? input[ioff++] & 0xFF : 0;
            int i2 = ioff < end ? input[ioff++] & 0xFF : 0;
            int o0 = i0 >>> 2;
            int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
            int o2 = ((i1 & 0xF) << 2) | (i2 >>> 6);
            int o3 = i2 & 0x3F;
            out[ooff++] = ALPHABET[o0];
            out[ooff++] = ALPHABET[o1];
            out[ooff] = ooff < olen ? ALPHABET[o2] : '=';
            ooff++;
            out[ooff] = ooff < olen ? ALPHABET[o3] : '=';
            ooff++;
        }

        return out;
    }

    public static byte[] decode(final String string) {
        return decodeChars(string.toCharArray());
    }

    public static byte[] decodeChars(final char[] input) {
        return decodeRange(input, 0, input.length);
    }

    public static byte[] decodeRange(final char[] input, final int offset, int length) {
        // Only whole 4-character groups are accepted, so unpadded input fails unless its length is
        // already a multiple of 4.
        if (length % 4 != 0) {
            throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
        }

        while ((length > 0) && (input[offset + length - 1] == '=')) {
            length--;
        }

        // Trailing '=' are dropped first. For example, 8 characters ending in two '=' leave 6,
        // which give (6*3)/4 = 4 bytes.
        int olen = (length * 3) / 4;
        byte[] out = new byte[olen];
        int end = length + offset;
        int ioff;
        int ooff = 0;
        for (ioff = offset; ioff < end; ) {
            int i0 = input[ioff++];
            int i1 = input[ioff++];
            // A shortened last group is filled with 'A', which decodes to 0, and the olen checks
            // below keep its extra bytes out of the result.
            int i2 = ioff < end ? input[ioff++] : 'A';
            int i3 = ioff < end ? input[ioff++] : 'A';
            if ((i0 > 127) || (i1 > 127) || (i2 > 127) || (i3 > 127)) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }

            int b0 = DECODE_TABLE[i0];
            int b1 = DECODE_TABLE[i1];
            int b2 = DECODE_TABLE[i2];
            int b3 = DECODE_TABLE[i3];
            if ((b0 < 0) || (b1 < 0) || (b2 < 0) || (b3 < 0)) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }

            int o0 = (b0 << 2) | (b1 >>> 4);
            int o1 = ((b1 & 0xF) << 4) | (b2 >>> 2);
            int o2 = ((b2 & 3) << 6) | b3;
            out[ooff++] = (byte) o0;
            if (ooff < olen) {
                out[ooff++] = (byte) o1;
            }

            if (ooff < olen) {
                out[ooff++] = (byte) o2;
            }
        }

        return out;
    }
}
