/*
 * Every flush prints the strip and bumps a counter that Example.type polls to tell that the
 * decoder redrew; the stream is bound to System.out when the screen is built.
 */
package unnamed;

import java.io.PrintStream;
import java.nio.charset.Charset;

/**
 * Stand-in for the device's screen: it shows the strip that its Painter draws as one line of
 * standard output, in UTF-8, each inverted run inside [ ].
 */
public final class Screen {
    private static final Charset GB2312 = Charset.forName("GB2312");
    private final int width;
    private final int height;
    private final Painter painter;
    private final PrintStream out = new PrintStream(System.out, true, Charset.forName("UTF-8"));
    private int flushes;

    /**
     * Creates a screen of the given size in pixels.
     */
    public Screen(int width, int height) {
        this.width = width;
        this.height = height;
        this.painter = new Painter(width);
    }

    /**
     * Returns the width in pixels.
     */
    public int width() {
        return this.width;
    }

    /**
     * Returns the height in pixels.
     */
    public int height() {
        return this.height;
    }

    /**
     * Returns the painter that draws on this screen.
     */
    public Painter painter() {
        return this.painter;
    }

    /**
     * Shows the strip on standard output and counts the flush.
     */
    public synchronized void flush() {
        this.out.println(this);
        this.flushes++;
    }

    /**
     * Returns how many times the screen was flushed.
     */
    public synchronized int flushes() {
        return this.flushes;
    }

    /**
     * Returns the strip as shown: the cells decoded as GB2312, each inverted run inside [ ].
     */
    public String toString() {
        StringBuffer line = new StringBuffer();
        byte[] cells = this.painter.cells;
        boolean[] inverted = this.painter.inverted;
        int from = 0;
        for (int i = 1; i <= cells.length; i++) {
            if (i == cells.length || inverted[i] != inverted[from]) {
                String run = new String(cells, from, i - from, GB2312).replace('\0', ' ');
                line.append(inverted[from] ? "[" + run + "]" : run);
                from = i;
            }
        }
        return line.toString();
    }
}
