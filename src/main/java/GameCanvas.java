/*
 * Full-screen canvas that holds shared constants: the digit, star and pound key codes (the
 * character codes of those keys), action codes, screen sizes, a small system font and a shared
 * Random. Its constructor sets gameHeight from the static screenHeight, and paint draws nothing.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas {
  public static String copyright = "(C)2006 Example Soft";

  public static final byte KEY_NUM0 = 48;
  public static final byte KEY_NUM1 = 49;
  public static final byte KEY_NUM2 = 50;
  public static final byte KEY_NUM3 = 51;
  public static final byte KEY_NUM4 = 52;
  public static final byte KEY_NUM5 = 53;
  public static final byte KEY_NUM6 = 54;
  public static final byte KEY_NUM7 = 55;
  public static final byte KEY_NUM8 = 56;
  public static final byte KEY_NUM9 = 57;

  public static final byte KEY_STAR = 42;
  public static final byte KEY_POUND = 35;

  public static final byte ACTION_SELECT = 11;
  public static final byte ACTION_UP = 1;
  public static final byte ACTION_DOWN = 2;
  public static final byte ACTION_LEFT = 3;
  public static final byte ACTION_RIGHT = 4;
  public static final byte ACTION_FIRE = 5;
  public static final byte ACTION_A = 6;
  public static final byte ACTION_B = 7;

  /**
   * These are statics read by the constructor. With screenHeight left at 208, every construction
   * sets gameHeight to 176.
   */
  public static int defaultGameWidth = 176;
  public static int gameHeight;
  public static int screenHeight = 208;

  public static final byte ACTION_START = 20;
  public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  public GameCanvas() {
    setFullScreenMode(true);
    // Only heights 220 and 208 set gameHeight (192 and 176); any other height leaves it 0.
    if (screenHeight == 220)
      gameHeight = 192;
    else if (screenHeight == 208)
      gameHeight = 176;
  }

  /**
   * Empty, so a repaint leaves the canvas without any drawing of its own.
   */
  public void paint(Graphics g) {
  }

  public static Random random = new Random();
}
