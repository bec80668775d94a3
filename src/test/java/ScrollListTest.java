import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScrollListTest {
    @BeforeClass
    public static void device() throws Exception {
        Device.init();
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
        assertEquals(1, l.topIndex);
    }

    @Test
    public void centeredListPagesAndLeavesTheSelection() {
        ScrollList l = list(10, 4);
        l.style = ScrollList.STYLE_CENTERED;
        l.handleKey(GameCanvas.ACTION_DOWN);
        assertEquals(4, l.topIndex);
        l.handleKey(GameCanvas.ACTION_DOWN);
        l.handleKey(GameCanvas.ACTION_DOWN);
        assertEquals(8, l.topIndex);
        l.handleKey(GameCanvas.ACTION_UP);
        assertEquals(4, l.topIndex);
        assertEquals(0, l.getSelectedIndex());
    }

    @Test
    public void emptyListHasNoSelection() {
        assertEquals(-1, new ScrollList(null, null, 0, 0, 3, 100, 18).getSelectedIndex());
    }
}
