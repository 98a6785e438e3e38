/*
 * fillRect toggles, so inverting a range twice restores it, and only op 82 has any effect there;
 * drawBuffer clears the inversion of the cells it writes.
 */
package unnamed;

/**
 * Stand-in for the device's renderer. It draws only the screen's bottom 12 pixel rows, as a
 * row of text cells 6 pixels wide, each one byte of GB2312 text, shown plain or inverted.
 */
public final class Painter {
    /**
     * The byte of each cell; 0 shows a space.
     */
    final byte[] cells;
    /**
     * Whether each cell is shown inverted.
     */
    final boolean[] inverted;
    private int op;

    /**
     * Creates a painter for a screen of the given width in pixels.
     */
    Painter(int width) {
        this.cells = new byte[width / 6];
        this.inverted = new boolean[width / 6];
    }

    /**
     * Sets the drawing operation: 64 draws, 82 inverts.
     */
    public void setOp(int op) {
        this.op = op;
    }

    /**
     * Writes length bytes of the buffer, from offset, into the cells from x / 6, shown plain.
     */
    public void drawBuffer(int x, int y, ByteBuffer buffer, int offset, int length) {
        for (int i = 0; i < length; i++) {
            this.cells[x / 6 + i] = buffer.get(offset + i);
            this.inverted[x / 6 + i] = false;
        }
    }

    /**
     * In op 82, inverts the cells from x1 / 6 to x2 / 6.
     */
    public void fillRect(int x1, int y1, int x2, int y2) {
        for (int i = x1 / 6; this.op == 82 && i <= x2 / 6; i++) {
            this.inverted[i] = !this.inverted[i];
        }
    }

    /**
     * Draws an image over the cells it spans; this stand-in shows no pixels, so they are cleared.
     */
    public void drawImage(int x, int y, int width, int height, ByteBuffer image, int offset) {
        for (int i = x / 6; i <= (x + width - 1) / 6 && i < this.cells.length; i++) {
            this.cells[i] = 0;
            this.inverted[i] = false;
        }
    }
}
