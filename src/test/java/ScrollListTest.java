/*
 * Checks ScrollList's key navigation and painting on the headless device: wrap-around, the wrap
 * flag, the window following the selection, centered paging, text staying inside the list, and an
 * empty list. drawsOutside paints a list on black and scans the pixels for any lit outside its
 * bounds.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScrollListTest {
    @BeforeClass
    public static void device() throws Exception {
        Device.init();
        // A blank 4x4 image fills all four GameScreen image fields before any list paints.
        GameScreen.icoImage = GameScreen.penImage = GameScreen.adImage = GameScreen.closeImage = Image.createImage(4, 4);
    }

    /** Paints l on black and tells whether it lit any pixel left of x, above y or right of right. */
    static boolean drawsOutside(ScrollList l, int right) {
        Image image = Image.createImage(GameCanvas.defaultGameWidth, GameCanvas.screenHeight);
        Graphics g = image.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setFont(GameCanvas.font);
        l.paint(g);
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < rgb.length; i++) {
            int px = i % image.getWidth();
            // Alpha is masked off; a margin of one pixel left of x and above y is allowed, and
            // nothing below the list is checked.
            if ((rgb[i] & 0xffffff) != 0 && (px < l.x - 1 || px > right || i / image.getWidth() < l.y - 1)) {
                return true;
            }
        }
        return false;
    }

    static ScrollList list(int count, int visible) {
        String[] items = new String[count];
        for (int i = 0; i < count; i++) {
            items[i] = "Item " + i;
        }
        return new ScrollList(items, null, 0, 0, visible, 100, 18);
    }

    @Test
    public void plainListWrapsAroundAtBothEnds() {
        ScrollList l = list(5, 3);
        // Up from the first of five items wraps to item 4, and the window of three rows scrolls to
        // end on it, top 2.
        l.handleKey(GameCanvas.ACTION_UP);
        assertEquals(4, l.getSelectedIndex());
        assertEquals(2, l.topIndex);
        l.handleKey(GameCanvas.ACTION_DOWN);
        assertEquals(0, l.getSelectedIndex());
        assertEquals(0, l.topIndex);
    }

    @Test
    public void wrapFlagKeepsTheSelectionAtTheEnds() {
        ScrollList l = list(5, 3);
        // With wrap set, up at item 0 stays at 0 instead of wrapping.
        l.wrap = true;
        l.handleKey(GameCanvas.KEY_NUM2);
        assertEquals(0, l.getSelectedIndex());
    }

    @Test
    public void windowFollowsTheSelectionDown() {
        ScrollList l = list(6, 4);
        for (int i = 0; i < 3; i++) {
            l.handleKey(GameCanvas.KEY_NUM8);
        }
        assertEquals(3, l.getSelectedIndex());
        // With four rows visible, selecting item 3 already moves the top to 1.
        assertEquals(1, l.topIndex);
    }

    @Test
    public void centeredListPagesAndLeavesTheSelection() {
        ScrollList l = list(10, 4);
        l.style = ScrollList.STYLE_CENTERED;
        l.handleKey(GameCanvas.ACTION_DOWN);
        // Centered style moves the window a whole page of four per key and never the selection;
        // with ten items, a further down at top 8 stays at 8.
        assertEquals(4, l.topIndex);
        l.handleKey(GameCanvas.ACTION_DOWN);
        l.handleKey(GameCanvas.ACTION_DOWN);
        assertEquals(8, l.topIndex);
        l.handleKey(GameCanvas.ACTION_UP);
        assertEquals(4, l.topIndex);
        assertEquals(0, l.getSelectedIndex());
    }

    @Test
    public void paintKeepsTextInsideTheList() {
        ScrollList scrolled = list(5, 3);
        scrolled.y = 40;
        // Four animate calls scroll the text, and clipping must keep it below y 40.
        scrolled.clipEnabled = true;
        for (int i = 0; i < 4; i++) {
            scrolled.animate();
        }
        assertFalse("scrolled text stays below the list's top", drawsOutside(scrolled, 175));
        ScrollList icons = new ScrollList(new String[] {"Calls a storm that strikes every enemy on the screen"},
            null, null, 0, 20, 1, 160, 36, 40, 0);
        // The arrow is turned off, so only the wrapped text could reach the right edge at 160.
        icons.showArrow = false;
        assertFalse("wrapped text stays inside its row", drawsOutside(icons, 160));
    }

    @Test
    public void emptyListHasNoSelection() {
        assertEquals(-1, new ScrollList(null, null, 0, 0, 3, 100, 18).getSelectedIndex());
    }
}
