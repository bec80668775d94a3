/*
 * Writes small packs in the archive format into target/test-classes, where the resource lookup
 * finds them, then checks ResourceArchive's index lookup, plain and LZSS entries, string decoding,
 * images, unknown names and CRC-32. makePack builds one shared pack before all tests; one test
 * sends a copy through a named pipe so reads return only a few bytes at a time.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResourceArchiveTest {
    static ResourceArchive pack;

    /** Writes a pack in the archive's format where the resource lookup finds it. */
    static void writePack(String file, String[] names, byte[][] data) throws Exception {
        // Each index entry is a four-byte big-endian length, the name bytes and a byte 13
        // terminator; the bodies follow in the same order.
        ByteArrayOutputStream index = new ByteArrayOutputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < names.length; i++) {
            new DataOutputStream(index).writeInt(data[i].length);
            index.write(names[i].getBytes());
            index.write(13);
            body.write(data[i]);
        }
        DataOutputStream out = new DataOutputStream(new FileOutputStream("target/test-classes/" + file));
        // Header of three ints: the total size including these twelve bytes, the index size, then
        // the entry count.
        out.writeInt(12 + index.size() + body.size());
        out.writeInt(index.size());
        out.writeInt(names.length);
        index.writeTo(out);
        body.writeTo(out);
        out.close();
    }

    @BeforeClass
    public static void makePack() throws Exception {
        Device.init();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        // "abc" as literals, then one reference to the window start (4078) copying six bytes.
        byte[] lz = {0x0a, 0x0b, 0x0c, 0x21, 0x07, 'a', 'b', 'c', (byte) 0xee, (byte) 0xf3};
        writePack("test.pak", new String[] {"plain.bin", "lz.bin", "text", "pic.png"},
                new byte[][] {{1, 2, 3}, lz, "#Hi\\nthere \u00e9".getBytes("UTF-8"), png.toByteArray()});
        pack = new ResourceArchive("/test.pak", true);
    }

    @Test
    public void indexFindsEntriesInOrderAndPlainDataComesBackUnchanged() {
        assertEquals(1, pack.findEntry("/lz.bin"));
        // plain.bin holds three bytes, so the next entry starts at offset 3 of the body.
        assertEquals(3, pack.entryOffsets[1]);
        assertArrayEquals(new byte[] {1, 2, 3}, pack.readEntry("/plain.bin"));
    }

    @Test
    public void bulkReadsGatherAStreamThatComesInFewBytesPerCall() throws Exception {
        // A pipe hands the pack over five bytes at a time, as a jar's stream may.
        final byte[] whole = Files.readAllBytes(Paths.get("target/test-classes/test.pak"));
        // Requires a mkfifo command; the writer thread blocks on opening the pipe until the
        // archive opens it for reading.
        new ProcessBuilder("mkfifo", "target/test-classes/piped.pak").start().waitFor();
        new Thread() {
            public void run() {
                try {
                    OutputStream out = new FileOutputStream("target/test-classes/piped.pak");
                    for (int i = 0; i < whole.length; i += 5) {
                        out.write(whole, i, Math.min(5, whole.length - i));
                        Thread.sleep(2);
                    }
                    out.close();
                } catch (Exception e) {
                }
            }
        }.start();
        // Switched off only while this archive loads, so the bulk read path is used, then set back
        // to true.
        GameScreen.readByteByByte = false;
        ResourceArchive piped = new ResourceArchive("/piped.pak", true);
        GameScreen.readByteByByte = true;
        assertEquals("abcabcabc", new String(piped.readEntry("/lz.bin")));
        assertEquals("Hi\nthere \u00e9", piped.getString("/text"));
    }

    @Test
    public void lzssEntryDecodesBackReferences() {
        assertEquals("abcabcabc", new String(pack.readEntry("/lz.bin")));
    }

    @Test
    public void getStringSkipsTheMarkerAndDecodesNewlinesAndUtf8() {
        // The stored text starts with # and holds a backslash-n pair; getString drops the #, turns
        // the pair into a newline and decodes é from UTF-8.
        assertEquals("Hi\nthere \u00e9", pack.getString("/text"));
    }

    @Test
    public void createImageReadsAPicture() {
        Image image = pack.createImage("/pic.png");
        assertEquals(6, image.getWidth());
        assertEquals(4, image.getHeight());
    }

    @Test
    public void unknownNamesGiveNull() {
        assertEquals(-1, pack.findEntry("/none"));
        assertNull(pack.createImage("/none"));
        assertNull(pack.readEntry("/none"));
        assertNull(pack.openStream("/none"));
    }

    @Test
    public void crc32MatchesTheStandardCheckValue() {
        // buildCrcTable must run before crc32; 0xCBF43926 is the standard CRC-32 check value for
        // the ASCII digits 123456789.
        pack.buildCrcTable();
        byte[] check = "123456789".getBytes();
        assertEquals(0xCBF43926, pack.crc32(check, 0, check.length));
    }
}
