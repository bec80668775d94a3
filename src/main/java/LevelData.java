/*
 * Parses a packed byte blob into per-part sprite geometry, animation sequences and sub-part
 * records. An 8-byte header holds four big-endian 16-bit values, the last three being section
 * lengths. The part, sequence and sub-part sections are then read in that order, and each is
 * decoded from its own buffer with a running position. Part offsets become positions from a shared
 * origin, each with a mirrored x. Sub-part offsets get the same treatment in a last pass. An
 * exception is passed to GameScreen.logException, and the fields not reached by then keep their
 * defaults.
 */
import java.io.ByteArrayInputStream;

public class LevelData {
  /**
   * Every per-part array, including the outer sub-part arrays, has this length.
   */
  byte frameCount;
  byte originX;
  byte originY;
  byte boxWidth;
  byte boxHeight;
  /**
   * Unsigned 16-bit values from two big-endian bytes, so 0 to 65535.
   */
  int[] partSrcX;
  int[] partSrcY;
  byte[] partSrcWidth;
  byte[] partSrcHeight;
  byte[] partLeft;
  byte[] partTop;
  byte[] partLeftFlipped;
  byte[] partClipWidth;
  byte[] partClipHeight;
  byte[] partClipX;
  byte[] partClipY;
  byte[] partClipXFlipped;
  byte[] partAnchorWidth;
  byte[] partAnchorHeight;
  byte[] partAnchorX;
  byte[] partAnchorY;
  byte[] partAnchorXFlipped;
  /**
   * True only when the part's flag byte is exactly 1.
   */
  boolean[] partMirrored;
  byte[] subPartCount;
  /**
   * One row per part, null where that part's count is 0. Values are 1-based indices into the
   * subPartTotal records.
   */
  byte[][] subPartIds;
  byte[][] subPartDx;
  byte[][] subPartDy;
  byte[][] subPartDxFlipped;
  byte sequenceCount;
  /**
   * Each row holds the raw entry bytes, and sequenceLengths repeats its length.
   */
  byte[][] sequences;
  byte[] sequenceLengths;
  byte subPartTotal;
  int[] subPartPosX;
  int[] subPartPosY;
  byte[] subPartWidth;
  byte[] subPartHeight;

  public LevelData() {
  }

  public LevelData(byte[] data) {
    try {
      ByteArrayInputStream input = new ByteArrayInputStream(data);
      byte[] header = new byte[8];
      // ByteArrayInputStream hands back only the bytes that remain, so on a blob shorter than the
      // header promises the rest of each buffer stays zero.
      input.read(header, 0, 8);
      // Each value is big-endian unsigned, so bytes 0x01 0x2C give 300.
      int reserved = (header[0] & 255) << 8 | header[1] & 255;
      int partsLen = (header[2] & 255) << 8 | header[3] & 255;
      int seqLen = (header[4] & 255) << 8 | header[5] & 255;
      int subLen = (header[6] & 255) << 8 | header[7] & 255;
      byte[] partBytes = new byte[partsLen];
      byte[] seqBytes = new byte[seqLen];
      byte[] subBytes = new byte[subLen];
      input.read(partBytes, 0, partsLen);
      input.read(seqBytes, 0, seqLen);
      input.read(subBytes, 0, subLen);
      input.close();
      // The part section opens with five bytes. Arrays are sized by frameCount;
      // frameCount is signed, so values above 127 make the allocation throw.
      frameCount = partBytes[0];
      originX = partBytes[1];
      originY = partBytes[2];
      boxWidth = partBytes[3];
      boxHeight = partBytes[4];
      partSrcX = new int[frameCount];
      partSrcY = new int[frameCount];
      partSrcWidth = new byte[frameCount];
      partSrcHeight = new byte[frameCount];
      partLeft = new byte[frameCount];
      partTop = new byte[frameCount];
      partLeftFlipped = new byte[frameCount];
      byte[] clipDx = new byte[frameCount];
      byte[] clipDy = new byte[frameCount];
      partClipWidth = new byte[frameCount];
      partClipHeight = new byte[frameCount];
      partClipX = new byte[frameCount];
      partClipY = new byte[frameCount];
      partClipXFlipped = new byte[frameCount];
      byte[] anchorDx = new byte[frameCount];
      byte[] anchorDy = new byte[frameCount];
      byte[] anchorSpanX = new byte[frameCount];
      byte[] anchorSpanY = new byte[frameCount];
      partAnchorWidth = new byte[frameCount];
      partAnchorHeight = new byte[frameCount];
      partAnchorX = new byte[frameCount];
      partAnchorY = new byte[frameCount];
      partAnchorXFlipped = new byte[frameCount];
      partMirrored = new boolean[frameCount];
      // Part records follow the five bytes and take 17 bytes each: two 16-bit coordinates, twelve
      // single bytes and the mirror flag. Two parts need a section of 39 bytes.
      int pos = 5;
      for (int part = 0; part < frameCount; part++) {
        byte hi = partBytes[pos];
        pos++;
        byte lo = partBytes[pos];
        pos++;
        partSrcX[part] = (hi & 255) << 8 | lo & 255;

        byte hi2 = partBytes[pos];
        pos++;
        byte lo2 = partBytes[pos];
        pos++;
        partSrcY[part] = (hi2 & 255) << 8 | lo2 & 255;

        partSrcWidth[part] = partBytes[pos];
        pos++;
        partSrcHeight[part] = partBytes[pos];
        pos++;
        clipDx[part] = partBytes[pos];
        pos++;
        clipDy[part] = partBytes[pos];
        pos++;
        partClipWidth[part] = partBytes[pos];
        pos++;
        partClipHeight[part] = partBytes[pos];
        pos++;
        anchorDx[part] = partBytes[pos];
        pos++;
        anchorDy[part] = partBytes[pos];
        pos++;
        anchorSpanX[part] = partBytes[pos];
        pos++;
        anchorSpanY[part] = partBytes[pos];
        pos++;
        partAnchorWidth[part] = partBytes[pos];
        pos++;
        partAnchorHeight[part] = partBytes[pos];
        pos++;
        if (partBytes[pos] == 1) {
          partMirrored[part] = true;
        } else {
          partMirrored[part] = false;
        }
        pos++;
        // Derived values wrap to a signed byte. With originX 10, anchorDx 3, partSrcWidth 8 and
        // boxWidth 2, partLeft is 7 and partLeftFlipped is 7.
        partLeft[part] = (byte) (originX - anchorDx[part]);
        partTop[part] = (byte) (originY - anchorDy[part]);
        partLeftFlipped[part] = (byte) (originX - partSrcWidth[part] + anchorDx[part] + boxWidth);
        // Clip and anchor positions are offset from partLeft and partTop. With partLeft 7 and
        // clipDx 2, partClipX is 9.
        partClipX[part] = (byte) (partLeft[part] + clipDx[part]);
        partClipY[part] = (byte) (partTop[part] + clipDy[part]);
        // The flipped clip x reflects the clip box: originX minus its offset and width, plus
        // anchorDx and boxWidth, as in partLeftFlipped.
        partClipXFlipped[part] = (byte) (originX - clipDx[part] - partClipWidth[part] + anchorDx[part] + boxWidth);
        partAnchorX[part] = (byte) (partLeft[part] + anchorSpanX[part]);
        partAnchorY[part] = (byte) (partTop[part] + anchorSpanY[part]);
        partAnchorXFlipped[part] = (byte) (originX - anchorSpanX[part] - partAnchorWidth[part] + anchorDx[part] + boxWidth);
      }

      // The sequence section is a count byte, then for each sequence a length byte and that many
      // entries. Bytes 02 01 05 02 03 04 give sequences {5} and {3, 4}. A length byte above 127 is
      // negative, and the allocation throws.
      sequenceCount = seqBytes[0];
      int seqPos = 1;
      sequences = new byte[sequenceCount][];
      sequenceLengths = new byte[sequenceCount];
      for (int seq = 0; seq < sequenceCount; seq++) {
        byte len = seqBytes[seqPos];
        sequenceLengths[seq] = len;
        seqPos++;
        sequences[seq] = new byte[len];
        for (int idx = 0; idx < len; idx++) {
          sequences[seq][idx] = seqBytes[seqPos];
          seqPos++;
        }
      }

      subPartCount = new byte[frameCount];
      byte[][] subDx = new byte[frameCount][];
      byte[][] subDy = new byte[frameCount][];
      subPartIds = new byte[frameCount][];
      subPartDx = new byte[frameCount][];
      subPartDy = new byte[frameCount][];
      subPartDxFlipped = new byte[frameCount][];
      int subPos = 0;
      // The sub-part section is a total byte, then one count byte per part, then three bytes (id,
      // dx, dy) for each sub-part of each part, then subPartTotal six-byte records.
      this.subPartTotal = subBytes[0];
      subPos++;
      subPartPosX = new int[this.subPartTotal];
      subPartPosY = new int[this.subPartTotal];
      subPartWidth = new byte[this.subPartTotal];
      subPartHeight = new byte[this.subPartTotal];
      for (int part = 0; part < frameCount; part++) {
        subPartCount[part] = subBytes[subPos];
        subPos++;
      }
      for (int part = 0; part < frameCount; part++) {
        // A part with count 0 keeps null in all of its sub-part rows.
        if (subPartCount[part] != 0) {
          subDx[part] = new byte[subPartCount[part]];
          subDy[part] = new byte[subPartCount[part]];
          subPartIds[part] = new byte[subPartCount[part]];
          subPartDx[part] = new byte[subPartCount[part]];
          subPartDy[part] = new byte[subPartCount[part]];
          subPartDxFlipped[part] = new byte[subPartCount[part]];
          for (int sub = 0; sub < subPartCount[part]; sub++) {
            subPartIds[part][sub] = subBytes[subPos];
            subPos++;
            subDx[part][sub] = subBytes[subPos];
            subPos++;
            subDy[part][sub] = subBytes[subPos];
            subPos++;
          }
        }
      }
      // Each record is a big-endian 16-bit x, a big-endian 16-bit y, then width and height bytes.
      for (int sp = 0; sp < this.subPartTotal; sp++) {
        byte hi = subBytes[subPos];
        subPos++;
        byte lo = subBytes[subPos];
        subPos++;
        subPartPosX[sp] = (hi & 255) << 8 | lo & 255;

        byte hi2 = subBytes[subPos];
        subPos++;
        byte lo2 = subBytes[subPos];
        subPos++;
        subPartPosY[sp] = (hi2 & 255) << 8 | lo2 & 255;

        subPartWidth[sp] = subBytes[subPos];
        subPos++;
        subPartHeight[sp] = subBytes[subPos];
        subPos++;
      }

      // This must run after the six-byte records are read, since it uses subPartWidth. subPartIds
      // values are 1-based indices into it, so 0 or anything above subPartTotal throws.
      for (int part = 0; part < frameCount; part++) {
        if (subPartCount[part] != 0) {
          for (int sub = 0; sub < subPartCount[part]; sub++) {
            subPartDx[part][sub] = (byte) (partLeft[part] + subDx[part][sub]);
            subPartDy[part][sub] = (byte) (partTop[part] + subDy[part][sub]);
            // With originX 10, subDx 1, sub-part width 4, anchorDx 3 and boxWidth 2, the flipped x
            // is 10 - 1 - 4 + 3 + 2 = 10.
            subPartDxFlipped[part][sub] = (byte) (originX - subDx[part][sub] - subPartWidth[subPartIds[part][sub] - 1] + anchorDx[part] + boxWidth);
          }
        }
      }
    } catch (Exception ex) {
      // A failure, such as an index running past a short buffer, is logged and not rethrown, so
      // the object still exists with only the fields set before it.
      GameScreen.logException(ex);
    }
  }
}
