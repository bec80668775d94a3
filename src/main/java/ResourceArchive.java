/*
 * Loads a packed resource file from the classpath. It has a 12-byte header of three big-endian
 * ints (file size, index size, entry count), an index of length-plus-name records, then the entry
 * data back to back. Lookups go through findEntry, whose match skips the query's first byte. An
 * entry comes back as bytes, an InputStream, an Image or decoded text. readEntry inflates entries
 * that start with MAGIC_COMPRESSED using the LZSS decoder. crc32 relies on crcTable, which only
 * buildCrcTable fills.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ResourceArchive {
   static ResourceArchive instance = null;
   private byte[][] entryNames;
   /**
    * Each length is cut to a 16-bit signed value by the cast made while the index is parsed.
    */
   private short[] entryLengths;
   /**
    * Each offset is the sum of the lengths of the entries before it, in index order.
    */
   public int[] entryOffsets;
   /**
    * Stays null when the constructor gets readData false.
    */
   private byte[] archiveData;
   private int indexSize;
   private int entryCount;
   private int fileSize;
   private static final int HEADER_SIZE = 12;
   /**
    * The first four bytes of an entry that readEntry decompresses.
    */
   public static final byte[] MAGIC_COMPRESSED = {(byte) 0xa, (byte) 0xb, (byte) 0xc, (byte) 0x21};
   public static final byte[] MAGIC_PLAIN = {(byte) 0xa, (byte) 0xb, (byte) 0xc, (byte) 0x2e};
   /**
    * Filled only by buildCrcTable. Until that runs, every slot is 0.
    */
   static int[] crcTable = new int[256];

   /**
    * For an unknown name readEntry returns null, the stream constructor throws on it, and the
    * catch returns null.
    */
   public InputStream openStream(String name) {
      try {
         return new ByteArrayInputStream(readEntry(name));
      } catch (Exception e) {
         return null;
      }
   }

   public ResourceArchive(String packName, boolean readData) {
      try {
         System.out.println("packName = " + packName);
         // A missing pack leaves in wrapping null; the NullPointerException from the first
         // read escapes, since only IOException is caught.
         DataInputStream in = new DataInputStream("o".getClass().getResourceAsStream(packName));
         byte[] buf = new byte[4];
         in.readFully(buf);
         // fileSize counts the whole file, header and index included, as the data length below
         // shows.
         fileSize = readInt(buf);
         in.readFully(buf);
         indexSize = readInt(buf);
         in.readFully(buf);
         entryCount = readInt(buf);

         byte[] indexBytes = new byte[indexSize];
         // Both the per-byte loop and the bulk read consume exactly indexSize bytes.
         if (GameScreen.readByteByByte)
            for (int idx = 0; idx < indexSize; idx++)
               indexBytes[idx] = (byte) (in.read());
         else
            in.readFully(indexBytes);
         entryNames = new byte[entryCount][];
         entryOffsets = new int[entryCount];
         entryLengths = new short[entryCount];
         int start = 0;
         int entry = 0;
         int offset = 0;
         // Index records end at byte 13 or at the last index byte; each is a 4-byte length
         // followed by name bytes, kept in entryNames. A record of four bytes or fewer adds no
         // entry.
         for (int pos = 0; pos < indexBytes.length; pos++) {
            if (indexBytes[pos] == 13 || pos == indexBytes.length - 1) {
               if (pos - start - 4 > 0) {
                  // The four length bytes are read big-endian and cut to a short. Bytes 00 00 01
                  // 00 give 256.
                  entryLengths[entry] = (short) ((indexBytes[start] << 24) | (indexBytes[start + 1] << 16) | (indexBytes[start + 2] << 8) | (indexBytes[start + 3] & 0xFF));
                  // Lengths 256 and 100 give offsets 0 and 256.
                  entryOffsets[entry] = offset;
                  offset += entryLengths[entry];

                  // The name stops before byte pos. For the final record this drops the last index
                  // byte, as if it were a terminator.
                  int len = pos - start - 4;
                  entryNames[entry] = new byte[len];
                  for (int k = 0; k < len; k++)
                     entryNames[entry][k] = indexBytes[start + 4 + k];
                  // start moves only when an entry is recorded, so after a record of four bytes or
                  // fewer the next record is scanned from the same start.
                  start = pos + 1;
                  entry++;
               }
            }
         }
         if (readData) {
            // The data length is fileSize minus the index and header: 1000, 88 and 12 give 900
            // bytes.
            archiveData = new byte[fileSize - indexSize - HEADER_SIZE];
            if (GameScreen.readByteByByte)
               for (int pos = 0; pos < fileSize - indexSize - HEADER_SIZE; pos++)
                  archiveData[pos] = (byte) (in.read());
            else
               in.readFully(archiveData);
         }
         in.close();
         System.gc();
      } catch (IOException e) {
         GameScreen.logException(e);
      }

   }

   /**
    * Joins four bytes big-endian as unsigned values, so 00 00 01 2C gives 300.
    */
   private int readInt(byte[] buf) {
      return ((buf[0] & 255) << 24) | ((buf[1] & 255) << 16) | ((buf[2] & 255) << 8) | (buf[3] & 255);
   }


   /**
    * Decodes straight from archiveData, with no copy and no decompression. An unknown name or a
    * decode failure returns null.
    */
   public Image createImage(String name) {
      Image image = null;
      int index = findEntry(name);
      if (index == -1) {
         return null;
      }
      try {
         image = Image.createImage(archiveData, entryOffsets[index], entryLengths[index]);
      } catch (Exception e) {
      }
      return image;
   }

   /**
    * Decodes the stored bytes without decompressing them. For an unknown name findEntry gives -1,
    * and the array access throws.
    */
   public String getString(String name) {
      int index = findEntry(name);
      int offset = entryOffsets[index];
      short length = entryLengths[index];
      return decodeText(archiveData, offset, length);
   }

   /**
    * Decodes 1-, 2- and 3-byte UTF-8-style sequences, and turns a backslash followed by n into a
    * newline. Bytes 0xC3 0xA9 take the two-byte branch: (0x03 << 6) + 0x29 gives U+00E9. An empty
    * input leaves out at 0, and the String constructor rejects the count of -1.
    */
   public static String decodeText(byte[] bytes, int offset, int length) {
      char[] chars = new char[length * 2];
      int pos = 0;
      int out = 0;
      while (pos < length) {
         try {
            char ch;
            if ((bytes[pos + offset] & 0x80) != 0) {
               if ((bytes[pos + offset] & 0x20) != 0) {
                  ch = (char) (bytes[pos + offset] & 0xF);
                  ch = (char) ((ch << 12) + ((bytes[pos + 1 + offset] & 0x3F) << 6));
                  ch = (char) (ch + (bytes[pos + 2 + offset] & 0x3F));
                  pos += 3;
               } else {
                  ch = (char) (bytes[pos + offset] & 0x1F);
                  ch = (char) ((ch << 6) + (bytes[pos + 1 + offset] & 0x3F));
                  pos += 2;
               }
            } else if ((bytes[pos + offset] == '\\') && (bytes[pos + 1 + offset] == 'n')) {
               ch = '\n';
               pos += 2;
            } else {
               ch = (char) bytes[pos + offset];
               pos += 1;
            }
            chars[out++] = ch;
         } catch (Exception e) {
         }
      }
      // The result skips the first decoded char, the marker, so "#Hi" yields "Hi".
      return new String(chars, 1, out - 1);
   }

   public byte[] readEntry(String name) {
      int index = findEntry(name);
      if (index == -1) return null;
      byte[] data = new byte[entryLengths[index]];
      System.arraycopy(archiveData, entryOffsets[index], data, 0, data.length);
      int mode = 0;
      ByteArrayInputStream input = new ByteArrayInputStream(data);
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      try {
         byte[] header = new byte[4];
         input.read(header, 0, header.length);

         // Only data starting with all four MAGIC_COMPRESSED bytes is LZ-decoded, from byte 4 on.
         // MAGIC_PLAIN, any other start or fewer than four bytes returns the stored bytes
         // unchanged, as does a decoding exception.
         for (int k = 2; k >= 0; k--) {
            if (header[k] != ResourceArchive.MAGIC_COMPRESSED[k]) {
               mode = 1;
            }
         }
         if (mode == 0 && header[3] != ResourceArchive.MAGIC_COMPRESSED[3]) {
            if (header[3] == MAGIC_PLAIN[3]) {
               mode = 2;
            } else {
               mode = 1;
            }
         }
         if (mode == 0) {
            // Four bytes are already consumed, so decoding starts at byte 4. The count and flag
            // arguments do not change the output.
            lzDecompress(input, output, 0, 1);
            data = output.toByteArray();
         }
      } catch (Exception e) {
      }
      return data;
   }

   /**
    * Scans in index order and returns the first match, so of duplicate names the earliest entry
    * wins. getBytes uses the platform default encoding.
    */
   public int findEntry(String name) {
      if (name == null) {
         return -1;
      }
      byte[] bytes = name.getBytes();

      for (int entry = 0; entry < entryOffsets.length; entry++) {
         if (matchEntry(entry, bytes)) {
            return entry;
         }
      }
      return -1;
   }

   /**
    * The query's first byte is skipped, so the stored name a.png matches /a.png, or any one-byte
    * prefix followed by a.png.
    */
   private boolean matchEntry(int index, byte[] name) {
      if (entryNames[index].length != name.length - 1) {
         return false;
      }
      for (int k = 1; k < name.length; k++) {
         if (entryNames[index][k - 1] != name[k]) {
            return false;
         }
      }
      return true;
   }

   // LZSS decoder with a 4 KB ring buffer; one flag byte precedes every eight tokens.
   public final int lzDecompress(ByteArrayInputStream input, ByteArrayOutputStream output, int count, int flag) {
      int windowSize = 4096;
      int maxMatch = 18;
      int minMatch = 2;
      int state = 0;
      int flags = 0;
      int writePos = 0;
      int copied = 0;
      int copyLen = 0;
      int copyPos = 0;
      // The array has maxMatch - 1 spare bytes, but every write index is masked to 0 to 4095.
      byte[] window = new byte[windowSize + maxMatch - 1];
      int total = 0;

      if (state == 0) {
         // Writing starts at 4078, and the window starts as zeros, so early references below that
         // position copy zero bytes.
         writePos = windowSize - maxMatch;
         flags = 0;
      }

      mainLoop:
      while (true) {
         if (state == 2 && copied <= copyLen) {
            // + binds before &, so the read position is (copyPos + copied) & 4095. A reference can
            // overlap the bytes it is writing and repeat a short run.
            byte b = window[copyPos + copied & windowSize - 1];
            window[writePos++] = b;
            output.write(b);
            count++;
            writePos &= windowSize - 1;
            copied++;
            total++;
            continue;
         }

         int read;
         // flags shifts right once per token. Bit 8 stays set while bits of the current flag byte
         // remain, so when it clears a new byte is read, and 0xff00 keeps it set for eight more
         // tokens.
         if (((flags = flags >>> 1) & 0x100) == 0) {
            if ((read = input.read()) == -1)
               break mainLoop;
            flags = 0xff00 | read;
         }

         // A set bit means one literal byte, which goes to both the window and the output.
         if ((flags & 0x1) == 1) {
            if ((read = input.read()) != -1) {
               window[writePos++] = (byte) read;
               writePos &= windowSize - 1;
               output.write(read);
               count++;
               total++;
               state = 1;
               continue mainLoop;
            }
            break;
         }

         int read1;
         if ((read = input.read()) != -1 && (read1 = input.read()) != -1) {
            // A clear bit means a two-byte reference: a 12-bit position and a 4-bit length plus
            // minMatch. Bytes 0x34 0x52 give position 0x534 and copyLen 4, and since copied runs
            // up to copyLen inclusive, 5 bytes are copied.
            copyPos = read | (read1 & 0xf0) << 4;
            copyLen = (read1 & 0xf) + minMatch;
            copied = 0;
            state = 2;
            continue;
         }
         break;
      }

      // Returns the number of bytes written, or -1 when none were.
      if (total == 0) {
         return -1;
      }
      return total;
   }

   /**
    * Builds the standard reflected CRC-32 table with the polynomial 0xEDB88320.
    */
   public void buildCrcTable() {
      for (int n = 0; n < 256; n++) {
         int crc = n;

         for (int bit = 0; bit < 8; bit++) {
            if ((crc & 1) == 1) {
               crc = 0xedb88320 ^ crc >>> 1;
            } else {
               crc = crc >>> 1;
            }
            // The store is inside the bit loop, so each slot is written eight times and ends with
            // the value after the eighth step.
            crcTable[n] = crc;
         }
      }
   }

   /**
    * Starts at all ones and inverts at the end. The & 0xff drops the sign extension of the byte.
    * Once the table is built, the ASCII bytes of 123456789 give 0xCBF43926.
    */
   public int crc32(byte[] bytes, int offset, int length) {
      int crc = -1;
      for (int k = 0; k < length; k++) {
         crc = crcTable[(crc ^ bytes[offset + k]) & 0xff] ^ (crc >>> 8);
      }
      return ~crc;
   }


}
