/*
 * Checks that TextDecoder.decode undoes an encoding built here from the decoder's own key fields.
 * The @Before method fills those fields with seeded random values, encode scrambles UTF-8 text
 * with them, and each test compares decode's result with the original text.
 */
package land.dict.dprutg1.free;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import org.junit.Before;
import org.junit.Test;

public class TextDecoderTest {
    private final TextDecoder decoder = new TextDecoder();

    @Before
    public void fillMadeUpKeys() {
        // The fixed seed gives the same keys and permutation on every run, so a failure can be
        // reproduced.
        Random random = new Random(20261215L);
        random.nextBytes(decoder.xorKeyA);
        random.nextBytes(decoder.xorKeyB);
        List<Integer> map = new ArrayList<>();
        // shuffleMap gets a permutation of 0..1023, and encode draws every block's swap targets
        // from it.
        for (int i = 0; i < 1024; i++) map.add(i);
        Collections.shuffle(map, random);
        for (int i = 0; i < 1024; i++) decoder.shuffleMap[i] = map.get(i);
    }

    @Test
    public void decodesFullAndShortBlocksAndIgnoresOneTrailingZero() {
        StringBuilder made = new StringBuilder();
        // Building stops once there are 1800 characters, and the accented and Greek letters take
        // two UTF-8 bytes, so the input fills at least one full 1024-byte block and a shorter last
        // block.
        for (int i = 0; made.length() < 1800; i++)
            made.append("Zeile ").append(i).append(": Grüße, naïve façade, smørrebrød, Ωμέγα.\n");
        String text = made.toString();
        byte[] encoded = encode(text.getBytes(StandardCharsets.UTF_8));
        // Adding one zero byte at the end checks that decode drops it and still returns the same
        // text.
        byte[] withZero = Arrays.copyOf(encoded, encoded.length + 1);

        assertEquals(text, decoder.decode(encoded));
        assertEquals(text, decoder.decode(withZero));
    }

    @Test(expected = ArrayIndexOutOfBoundsException.class)
    public void emptyArrayThrows() {
        decoder.decode(new byte[0]);
    }

    /** Runs decode's steps forward: 24 bytes after every 1000, inner XOR, swaps, outer XOR. */
    private byte[] encode(byte[] text) {
        // Each started 1000-byte chunk gains 24 bytes, so 1800 text bytes would give 1800 + 2 * 24
        // = 1848.
        byte[] content = new byte[text.length + 24 * ((text.length + 999) / 1000)];
        // Text byte 1500 goes to 1 * 1024 + 500 = 1524, which leaves offsets 1000..1023 of every
        // block zero.
        for (int i = 0; i < text.length; i++) content[i / 1000 * 1024 + i % 1000] = text[i];
        // Position i - 1 takes key index i % 1024, so the key is shifted by one against the
        // content.
        for (int i = 1; i <= content.length; i++) content[i - 1] ^= decoder.xorKeyA[i % 1024];
        for (int i = 0; i < content.length; i += 1024) {
            int r = Math.min(content.length - i, 1024);
            int[] t = new int[r];
            int n = 0;
            // A short block of r bytes keeps only the map entries below r, in map order.
            for (int m : decoder.shuffleMap) if (m < r) t[n++] = m;
            for (int j = 0; j < r; j++) {
                byte temp = content[i + j];
                content[i + j] = content[i + t[j]];
                content[i + t[j]] = temp;
            }
        }
        for (int i = 1; i <= content.length; i++) content[i - 1] ^= decoder.xorKeyB[i % 1024];
        return content;
    }
}
