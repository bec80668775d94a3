/*
 * Draws a selectable, scrollable list on a MIDP Graphics and moves its selection on key presses.
 * One constructor takes plain text rows, with the text centred from the width of the first item.
 * The other builds icon rows and word-wraps each item, then shows the wrapped text of the selected
 * item beside the icons. Both constructors call setup and then show, which records the list in the
 * static active field. paint draws the rows from topIndex, the highlight, the scroll arrows and a
 * close image, then advances tick; handleKey resets tick, and animate scrolls the rows upward when
 * clipEnabled is set.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScrollList {

	public String[] items;
	public String[][] wrappedItems;
	public int x;
	public int y;
	public int visibleCount;
	public int itemWidth;
	public int itemHeight;
	/**
	 * Index of the highlighted row; it stays -1 only when a constructor returns early on a null
	 * array, because setup sets it to 0.
	 */
	int selectedIndex = -1;
	int topIndex;
	int itemCount;

	public boolean animateEnabled = true;
	public boolean clipEnabled;
	/**
	 * Pixels by which animate has pushed the rows upward, kept between 0 and itemHeight - 1.
	 */
	int scrollOffset;

	int pixelOffset;
	/**
	 * The list on which show was last called; isActive compares against it.
	 */
	static ScrollList active;

	public byte style;
	public static final byte STYLE_PLAIN = 0;
	public static final byte STYLE_ICON = 1;
	public static final byte STYLE_CENTERED = 2;
	boolean centered;

	int columnWidth;
	int textColor = 0xfccba6;
	int padding;

	boolean visible = true;
	boolean wrap;

	int textInsetX;
	int textInsetY;

	Image background;
	int backgroundX;
	int backgroundY;
	int backgroundWidth;
	int backgroundHeight;

	Image icon;

	/**
	 * Counts paint calls since the last up or down key. It drives the highlight reveal and the
	 * bobbing of the arrows.
	 */
	int tick;

	boolean showArrow = true;

	public ScrollList(String[] itemArr, Image bgImage, int listX, int listY,
			int visCount, int itemW, int itemH) {
		if (itemArr == null) {
			return;
		}
		style = STYLE_PLAIN;
		items = itemArr;
		itemCount = items.length;

		setup(bgImage, listX, listY, visCount, itemW, itemH);
		// Subtraction binds tighter than >>, so the whole gap is halved: an itemWidth of 100 and a
		// first item 40 px wide give (100 - 40) >> 1 = 30.
		textInsetX = this.itemWidth - GameCanvas.font.stringWidth(items[0]) >> 1;
		textInsetY = this.itemHeight - GameCanvas.font.getHeight() >> 1;

		show();
	}

	public ScrollList(String[] itemArr, Image imgIcon, Image bgImage,
			int listX, int listY, int visCount, int itemW, int itemH,
			int colWidth, int pad) {
		if (itemArr == null) {
			return;
		}
		style = STYLE_ICON;
		columnWidth = colWidth;
		padding = pad;

		setup(bgImage, listX, listY, visCount, itemW, itemH);

		icon = imgIcon;

		// Each item is wrapped to the row width minus the icon column and a 20 px gap. With an
		// itemWidth of 176 and a columnWidth of 40, lines are at most 116 px wide and the text
		// starts at 40 + 10 = 50.
		wrappedItems = new String[itemArr.length][];
		itemCount = wrappedItems.length;

		int pad2 = 20;
		for (int i = 0; i < wrappedItems.length; ++i) {
			wrappedItems[i] = GameScreen.wrapText(itemArr[i], this.itemWidth
					- this.columnWidth - pad2);
		}

		textInsetX = this.columnWidth + (pad2 >> 1);
		textInsetY = this.itemHeight - GameCanvas.font.getHeight() >> 1;

		show();
	}

	private void setup(Image bgImage, int listX, int listY, int visCount,
			int itemW, int itemH) {
		tick = 0;

		background = bgImage;
		x = listX;
		y = listY;
		visibleCount = visCount;
		itemWidth = itemW;
		itemHeight = itemH;

		// The frame reaches a third of the image size beyond the list on each side. With a 30x30
		// image, an itemWidth of 100 and 4 rows of 20, the offsets are -10,-10 and the frame is
		// 120 by 100.
		if (background != null) {
			backgroundX = -background.getWidth() / 3;
			backgroundY = -background.getHeight() / 3;
			backgroundWidth = itemWidth + (background.getWidth() / 3 << 1);
			backgroundHeight = (itemHeight * visibleCount)
					+ (background.getHeight() / 3 << 1);
		}

		topIndex = 0;
		selectedIndex = 0;
	}

	public void setTextOffset(int offsetX, int offsetY) {
		textInsetX = offsetX;
		textInsetY = offsetY;
	}

	public void centerVertically() {
		// Centres against GameCanvas.screenHeight, using only the visible rows.
		this.y = (GameCanvas.screenHeight - getListHeight()) / 2;
	}

	public void centerHorizontally() {
		// Centres against GameCanvas.defaultGameWidth, not against the screen height.
		this.x = (GameCanvas.defaultGameWidth - getItemWidth()) / 2;
	}

	public int getItemWidth() {
		return itemWidth;
	}

	public int getListHeight() {
		return itemHeight * visibleCount;
	}

	public void show() {
		active = this;
		setVisible(true);
	}

	public void setVisible(boolean isVisible) {
		visible = isVisible;
	}

	public boolean isActive() {
		return active == this;
	}

	public void paint(Graphics g) {
		if (!visible) {
			return;
		}
		if (background != null) {
			GameScreen.drawTiledFrame(g, background, x + backgroundX, y
					+ backgroundY, backgroundWidth, backgroundHeight, true,
					0x975b31);
		}
		if (clipEnabled) {
			// The clip covers the visible rows plus 20 px to the right.
			g.setClip(x, y, getItemWidth() + 20, getListHeight());
		}
		if (style == STYLE_ICON) {
			g.setColor(0xffff00);
			g.drawRect(x - 1, y - 1, getItemWidth() + 1, getListHeight() + 1);

			// icoImage holds two side-by-side frames: frame 1 marks the selected row and frame 0
			// marks the others.
			for (int i = topIndex; i < topIndex + visibleCount; ++i) {
				if (i < itemCount) {
					if (selectedIndex == i) {
						GameScreen.drawFrame(g, GameScreen.icoImage, x, y
								+ ((i - topIndex) * itemHeight), 1, GameScreen.icoImage.getWidth() >> 1,
								GameScreen.icoImage.getHeight(), 0);
					} else {
						GameScreen.drawFrame(g, GameScreen.icoImage, x, y
								+ ((i - topIndex) * itemHeight), 0, GameScreen.icoImage.getWidth() >> 1,
								GameScreen.icoImage.getHeight(), 0);
					}
					if (icon != null) {
						int iconSize = icon.getHeight();
						// Takes frame i of a strip of square frames as tall as the icon image, so
						// item i uses the i-th icon. It is centred inside the icon column and the
						// row.
						GameScreen.drawFrame(g, icon, x + (columnWidth - iconSize >> 1), y + ((i - topIndex) * itemHeight) + (itemHeight - iconSize >> 1), i, iconSize, iconSize, 0);
					}
				}
			}

			g.setColor(textColor);
			// Only the selected item's wrapped lines are drawn, stacked one font height apart at
			// the text inset.
			for (int i = 0; i < wrappedItems[selectedIndex].length; ++i) {
				g.drawString(wrappedItems[selectedIndex][i], x + textInsetX, y + textInsetY + (i * GameCanvas.font.getHeight()), Graphics.LEFT | Graphics.TOP);
			}
		} else {
			for (int i = topIndex; i < topIndex + visibleCount; ++i) {
				int textY = y + (itemHeight * (i - topIndex)) + textInsetY;
				if (items != null) {
					if (i < itemCount) {
						if (style == STYLE_PLAIN) {
							g.setColor(textColor);
							// The clip keeps each string inside its own row while scrollOffset
							// moves the text upward, and inside the list when clipEnabled.
							g.setClip(x + textInsetX, textY - scrollOffset,
									GameCanvas.font
											.stringWidth(items[i]),
									GameCanvas.font.getHeight());
							if (clipEnabled) {
								g.clipRect(x, y, getItemWidth() + 20, getListHeight());
							}
							g.drawString(items[i], x + textInsetX,
									textY - scrollOffset, Graphics.LEFT
											| Graphics.TOP);

							if (selectedIndex == i) {
								// Highlight image revealed progressively as the tick grows
								final int penX = x
										+ textInsetX
										+ (GameCanvas.font
												.stringWidth(items[i]) - GameScreen.penImage
												.getWidth()) / 2;
								final int penY = textY
										- scrollOffset
										+ (GameCanvas.font.getHeight() - GameScreen.penImage
												.getHeight()) / 2;
								// The highlight grows by a fifth of the pen image per frame. A 50
								// px image shows 0, 10, 20 px and so on, and is clamped at full
								// width from tick 5.
								int penW = GameScreen.penImage.getWidth()
										/ 5 * tick;
								if (penW > GameScreen.penImage.getWidth()) {
									penW = GameScreen.penImage.getWidth();
								}
								g.setClip(penX, penY, penW,
										GameScreen.penImage.getHeight());
								if (clipEnabled) {
									g.clipRect(x, y, getItemWidth() + 20, getListHeight());
								}
								g.drawImage(GameScreen.penImage, penX, penY,
										Graphics.LEFT | Graphics.TOP);

								// The clip is still the revealed pen area, so only the part of the
								// text over the revealed highlight turns yellow.
								g.setColor(0xffff00);
								g.drawString(items[i], x + textInsetX,
										textY - scrollOffset, Graphics.LEFT
												| Graphics.TOP);
							}
						} else if (style == STYLE_CENTERED) {
							g.setColor(textColor);
							int textX = x + textInsetX;
							if (centered) {
								// Centres on the full game width and ignores x and textInsetX; the
								// subtraction is halved as a whole.
								textX = GameCanvas.defaultGameWidth
										- GameCanvas.font
												.stringWidth(items[i]) >> 1;
							}
							g.drawString(items[i], textX, textY
									- scrollOffset, Graphics.LEFT
									| Graphics.TOP);
						}
					}
				}
			}
		}

		// The clip is reset so that the arrows and drawing after this call are not confined to
		// the last row.
		g.setClip(0, 0, GameCanvas.defaultGameWidth, GameCanvas.screenHeight);

		// Alternates between 0 and 1 on each paint, moving the arrows 1 px away from the list on
		// odd frames.
		int arrowBob = tick & 1;

		if (!animateEnabled) {
			arrowBob = 0;
		}

		// The up arrow appears only when rows lie above the window, and the down arrow only when
		// rows lie below it.
		if (topIndex > 0) {
			GameScreen
					.drawImageWithTransform(
							g,
							GameScreen.adImage,
							x
									+ (getItemWidth() - GameScreen.adImage
											.getWidth() >> 1),
							y - GameScreen.adImage.getHeight() - arrowBob,
							1);
		}
		if (topIndex + visibleCount < itemCount) {
			g.drawImage(GameScreen.adImage, x
					+ (getItemWidth() - GameScreen.adImage.getWidth() >> 1), y
					+ getListHeight() + arrowBob, Graphics.LEFT
					| Graphics.TOP);
		}

		if (showArrow) {
			g.drawImage(GameScreen.closeImage, x + getItemWidth() - 5, y
					+ getListHeight() + 3, Graphics.LEFT | Graphics.TOP);
		}

		// Advanced after drawing, so the first frame after a key press shows a zero-width
		// highlight.
		tick++;
	}

	public int getSelectedIndex() {
		// Returns -1 for an empty list or an out-of-range index.
		if (itemCount > 0 && selectedIndex < itemCount) {
			return selectedIndex;
		} else {
			return -1;
		}
	}

	public void handleKey(int key) {
		// Keys are ignored while animateEnabled is false.
		if (animateEnabled) {
			// The centred style pages the window without moving the selection. With 10 items and 4
			// visible rows, down moves topIndex from 0 to 4 to 8 and then stops, because 10 - 8 is
			// not greater than 4; up goes back through 4 to 0.
			if (style == STYLE_CENTERED) {
				switch (key) {
				case GameCanvas.ACTION_UP:
				case GameCanvas.KEY_NUM2:
					if (itemCount > 1) {
						if (topIndex > 0) {
							topIndex -= visibleCount;
						}
						if (topIndex < 0) {
							topIndex = 0;
						}
					}
					break;
				case GameCanvas.ACTION_DOWN:
				case GameCanvas.KEY_NUM8:
					if (itemCount > 1) {
						if (itemCount - topIndex > visibleCount) {
							topIndex += visibleCount;
						}
						if (topIndex >= itemCount) {
							topIndex = itemCount - 1;
						}
					}
					break;
				}
			} else {
				switch (key) {
				case GameCanvas.ACTION_UP:
				case GameCanvas.KEY_NUM2:
					tick = 0;

					if (itemCount > 1) {
						// The window moves up only while the selection sits in its upper half.
						// With 4 visible rows, topIndex 3 and selection 5, the offset 2 is at most
						// 2, so topIndex becomes 2.
						if (topIndex > 0
								&& selectedIndex - topIndex <= visibleCount / 2) {
							topIndex--;
						}
						if (selectedIndex > 0) {
							selectedIndex--;
						} else {
							// When wrap is false, moving up from the first item selects the last
							// one and shows the last page: with 10 items and 4 rows, topIndex
							// becomes 6. When wrap is true, the selection stays on the first item.
							if (!wrap) {
								selectedIndex = itemCount - 1;
								if (visibleCount > itemCount) {
									topIndex = 0;
								} else {
									topIndex = itemCount - visibleCount;
								}
							}
						}
					}
					break;
				case GameCanvas.ACTION_DOWN:
				case GameCanvas.KEY_NUM8:
					tick = 0;

					if (itemCount > 1) {
						// The window moves down only when more than a window of rows remains from
						// topIndex and the selection is at or below the middle.
						if (itemCount - topIndex > visibleCount
								&& selectedIndex - topIndex >= visibleCount / 2) {
							topIndex++;
						}
						if (selectedIndex < itemCount - 1) {
							selectedIndex++;
						} else {
							// When wrap is false, moving down from the last item jumps back to the
							// first item and the first page.
							if (!wrap) {
								selectedIndex = 0;
								topIndex = 0;
							}
						}
					}
					break;
				}
			}
		}
	}

	public void animate() {
		// Each call lifts the rows 2 px. When a whole row has passed, the offset resets and
		// topIndex advances, and scrolling stops once the last row is in the window.
		if (clipEnabled && topIndex < itemCount - visibleCount) {
			scrollOffset += 2;

			if (scrollOffset >= itemHeight) {
				scrollOffset = 0;
				++topIndex;
				pixelOffset = 0;
			}
		}
	}
}
