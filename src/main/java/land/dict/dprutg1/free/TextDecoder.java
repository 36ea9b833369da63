/*
 * Recovers UTF-8 text by undoing an XOR with xorKeyB, a per-1024-byte-block swap permutation from
 * shuffleMap, and an XOR with xorKeyA, then dropping 24 trailing bytes per block; content is
 * modified in place.
 */
package land.dict.dprutg1.free;

import java.io.UnsupportedEncodingException;

public class TextDecoder {
    byte[] xorKeyA = new byte[1024];

    int[] shuffleMap = new int[1024];

    byte[] xorKeyB = new byte[1024];
    byte[] tailKey = new byte[24];

    public String decode(byte[] content) {
        int i;
        int j;
        byte temp;
        int r;
        int n;
        int f, len = content.length;
        // One trailing zero byte is excluded from every later step.
        if (content[len - 1] == 0)
            len--;
        int[] t = new int[1024];
        // undo the outer XOR layer
        for (i = 1; i <= len; i++) {
            j = i;
            while (j >= 1024) j -= 1024;
            content[i - 1] ^= xorKeyB[j];
        }
        // undo the permutation of each 1024-byte block
        for (i = 0; i < len; i += 1024) {
            r = len - i;
            if (r > 1024) r = 1024;
            n = 0;
            // Keeps only map entries below r, so a short last block swaps only within itself.
            for (j = 0; j <= 1023; j++)
                if (shuffleMap[j] < r) {
                    t[n] = shuffleMap[j];
                    n++;
                }
            j = r - 1;
            while (j >= 0) {
                temp = content[i + j];
                content[i + j] = content[i + t[j]];
                content[i + t[j]] = temp;
                j--;
            }
        }
        // undo the inner XOR layer
        for (i = 1; i <= len; i++) {
            j = i;
            while (j >= 1024) j -= 1024;
            content[i - 1] ^= xorKeyA[j];
        }
        // drop the last 24 bytes of every block
        byte[] c = new byte[len - (24 + 24 * ((len - 1) / 1024))];
        r = 0;
        for (i = 0; i < len; i++) {
            n = 1024 * (i / 1024);
            f = len - n;
            if (f > 1024) f = 1024;
            if (i < n + f - 24) {
                c[r] = content[i];
                r++;
            }
        }
        String res;
        try {
            res = new String(c, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // A charset failure returns this fixed message instead of throwing.
            res = "error while decoding";
        }
        return res;
    }
}
