/*
 * Builds a small level blob in memory and checks that LevelData parses its frame records,
 * animation sequences and sub-parts, including the offsets it derives for flipped drawing.
 * sample() places the three byte sections after a length header, and both tests parse the same
 * sample.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class LevelDataTest {
    /**
     * Casts each int to a byte, so values above 127 wrap to negative bytes and the test data can
     * be written as plain ints.
     */
    static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }

    /** Two frames, sequences {1, 2} and {2}, and one sub-part on frame 0. */
    static LevelData sample() {
        byte[] parts = bytes(2, 10, 5, 2, 7,
                0x01, 0x2c, 0, 20, 8, 9, 1, 2, 6, 7, 3, 4, 5, 6, 1, 2, 1,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        byte[] seqs = bytes(2, 2, 1, 2, 1, 2);
        byte[] subs = bytes(1, 1, 0, 1, 4, -2, 0x01, 0x02, 0, 3, 5, 6);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // Writes an eight-byte header that carries the three section lengths, each only in a low
        // byte, so each section here must stay under 256 bytes; the sections follow in the order
        // parts, sequences, sub-parts.
        data.write(new byte[] {0, 0, 0, (byte) parts.length, 0, (byte) seqs.length, 0, (byte) subs.length}, 0, 8);
        data.write(parts, 0, parts.length);
        data.write(seqs, 0, seqs.length);
        data.write(subs, 0, subs.length);
        return new LevelData(data.toByteArray());
    }

    @Test
    public void frameRecordsGiveTheirFieldsAndDerivedOffsets() {
        LevelData d = sample();
        assertEquals(2, d.frameCount);
        assertEquals(2, d.boxWidth);
        assertEquals(7, d.boxHeight);
        assertEquals(300, d.partSrcX[0]);
        assertEquals(20, d.partSrcY[0]);
        assertEquals(7, d.partLeft[0]);
        assertEquals(1, d.partTop[0]);
        // Frame 0's flipped left equals its plain left while frame 1's differs (10 against 12), so
        // both cases are covered.
        assertEquals(7, d.partLeftFlipped[0]);
        assertEquals(8, d.partClipX[0]);
        assertEquals(3, d.partClipY[0]);
        assertEquals(8, d.partClipXFlipped[0]);
        assertEquals(12, d.partAnchorX[0]);
        assertEquals(7, d.partAnchorY[0]);
        assertEquals(9, d.partAnchorXFlipped[0]);
        assertTrue(d.partMirrored[0]);
        assertFalse(d.partMirrored[1]);
        assertEquals(10, d.partLeft[1]);
        assertEquals(12, d.partLeftFlipped[1]);
    }

    @Test
    public void sequencesAndSubPartsAreRead() {
        LevelData d = sample();
        assertEquals(2, d.sequenceCount);
        assertArrayEquals(new byte[] {1, 2}, d.sequences[0]);
        assertArrayEquals(new byte[] {2}, d.sequences[1]);
        assertEquals(1, d.subPartTotal);
        assertEquals(1, d.subPartCount[0]);
        // Frame 1 has no sub-parts, so its id array stays null rather than empty.
        assertNull(d.subPartIds[1]);
        assertEquals(1, d.subPartIds[0][0]);
        assertEquals(11, d.subPartDx[0][0]);
        assertEquals(-1, d.subPartDy[0][0]);
        assertEquals(6, d.subPartDxFlipped[0][0]);
        assertEquals(258, d.subPartPosX[0]);
        assertEquals(3, d.subPartPosY[0]);
        assertEquals(5, d.subPartWidth[0]);
        assertEquals(6, d.subPartHeight[0]);
    }
}
