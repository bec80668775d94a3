/**
 * Holds position, offsets, gaps, margins, size, alignment, spacing, padding and a wrap flag as
 * public fields, with no behaviour of its own.
 */
public class LayoutParams {

	public int x;
	public int y;

	public int offsetX;
	public int offsetY;

	public int gapX;
	public int gapY;

	public int marginLeft;
	public int marginTop;

	public int alignment;

	public int spacing;

	public int width;
	public int height;

	public boolean wrapEnabled;

	public int padding;
}
