/*
 * Encodes three strings with one reused GlyphEncoder and compares its public codes array after
 * each call.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class GlyphEncoderTest {
    @Test
    public void lettersTakeTheirJoinedFormsAndDigitRunsAreReversed() {
        GlyphEncoder encoder = new GlyphEncoder();
        encoder.encode("mmm");
        // Each expected array has one code per input character, then 126.
        assertArrayEquals(new int[]{4, 5, 6, 126}, encoder.codes);
        encoder.encode("mlm");
        assertArrayEquals(new int[]{4, 0, 7, 126}, encoder.codes);
        encoder.encode("mbcd");
        assertArrayEquals(new int[]{7, 0x77, 0x76, 0x75, 126}, encoder.codes);
    }
}
