/*
 * Drives the decoder as a keypad would: main reads key names, type presses each one through the
 * shared KeyInput and holds it until the decoding thread has redrawn the Screen and blocked again,
 * and run appends each decoded character to typed and prints the whole text. The layout must be
 * set before the thread starts, so the decoder never reads keys without it.
 */
package unnamed;

import java.io.PrintStream;
import java.nio.charset.Charset;
import java.util.Scanner;

/**
 * The example plays the device's part: it types the keys named on standard input through
 * KeyInput, while a thread of its own decodes them with KeyDecoder and prints the text.
 */
public final class Example implements Runnable {
    /**
     * The key names, in KeyMap order: the digits, enter, escape, up, down, left and right.
     */
    static final String[] NAMES = {
        "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
        "enter", "esc", "up", "down", "left", "right"
    };
    /**
     * The key codes, in the same order: '0' onward.
     */
    static final int[] CODES = new int[NAMES.length];

    static {
        for (int i = 0; i < CODES.length; i++) {
            // Codes run on from '0', so each digit keeps its own character code and "up", at index
            // 12, gets '0' + 12 = 60.
            CODES[i] = '0' + i;
        }
    }

    /**
     * The keypad's input, with a layout of its keys.
     */
    final KeyInput input = new KeyInput(new KeyMap(CODES));
    /**
     * The screen that shows the menu strip.
     */
    final Screen screen = new Screen(100, 64);
    /**
     * The characters decoded so far.
     */
    final StringBuffer typed = new StringBuffer();
    private final PrintStream out;
    /**
     * A daemon thread, so the JVM can exit after main returns even while decodeChar is still
     * blocked.
     */
    private final Thread thread = new Thread(this);

    /**
     * Creates the device and starts decoding, printing the text to out after each character.
     */
    Example(PrintStream out) {
        this.out = out;
        this.input.setLayout(new KeyLayout(CODES, "0123456789\r\u001b^v<>"));
        this.thread.setDaemon(true);
        this.thread.start();
    }

    /**
     * Decodes characters until interrupted.
     */
    public void run() {
        KeyDecoder decoder = new KeyDecoder();
        try {
            while (true) {
                this.typed.append(decoder.decodeChar(this.input, this.screen));
                this.out.println(text());
            }
        } catch (InterruptedException e) {
            return;
        }
    }

    /**
     * Presses the named key, waits until the decoding thread has taken it and waits for the next,
     * then releases it. Returns false if no key has that name.
     */
    boolean type(String name) {
        int i = NAMES.length - 1;
        while (i >= 0 && !NAMES[i].equals(name)) {
            i--;
        }
        if (i < 0) {
            return false;
        }
        int flushes = this.screen.flushes();
        this.input.press(CODES[i]);
        // Waits until the decoder has redrawn since the press and is waiting again, which means it
        // took this key and wants the next; a dead thread ends the loop.
        while (this.thread.isAlive()
            && (this.screen.flushes() == flushes || this.thread.getState() != Thread.State.WAITING)) {
            Thread.yield();
        }
        // Released only now, because a release withdraws a press that the decoder has not yet
        // taken.
        this.input.release(CODES[i]);
        return true;
    }

    /**
     * Returns the text typed so far: a two-byte character decoded from GB2312, low byte first,
     * and a control character as its code.
     */
    String text() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < this.typed.length(); i++) {
            char c = this.typed.charAt(i);
            // The low byte holds the first GB2312 byte: a char with high byte H and low byte L
            // decodes from the bytes L, H.
            if (c > 0xFF) {
                text.append(new String(new byte[] {(byte) c, (byte) (c >> 8)}, Charset.forName("GB2312")));
            } else if (c < ' ') {
                // A carriage return, for instance, prints as <13>.
                text.append("<" + (int) c + ">");
            } else {
                text.append(c);
            }
        }
        return text.toString();
    }

    /**
     * Types the keys named on standard input, then stops.
     */
    public static void main(String[] args) {
        Example example = new Example(new PrintStream(System.out, true, Charset.forName("UTF-8")));
        Scanner keys = new Scanner(System.in);
        // When input ends, main returns; unknown names are only reported, and typing goes on.
        while (keys.hasNext()) {
            String name = keys.next();
            if (!example.type(name)) {
                System.err.println("unknown key: " + name);
            }
        }
    }
}
