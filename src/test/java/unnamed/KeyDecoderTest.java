/*
 * Checks KeyDecoder's modes through Example's device. Each test types key names, then reads the
 * decoded text, the raw typed characters or the strip that Screen renders, and rebuilds the
 * expected characters from EntryRegistry with KeyEntry.draw. A new decoder starts in mode 2, and
 * down steps to 0, then 1, then back to 2.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.util.Enumeration;

import org.junit.Test;

/**
 * Tests of KeyDecoder, typing keys into the example's device.
 */
public final class KeyDecoderTest {
    private static final Charset GB2312 = Charset.forName("GB2312");

    private static Example device() {
        return new Example(new PrintStream(OutputStream.nullOutputStream()));
    }

    private static void type(Example device, String keys) {
        String[] names = keys.split(" ");
        for (int i = 0; i < names.length; i++) {
            assertTrue(device.type(names[i]));
        }
    }

    /** Returns the entry whose name the strip shows. */
    private static KeyEntry shown(Example device) {
        // Skips the three characters of the bracketed header, strips the highlight brackets and
        // takes the first word, which is the padded name.
        String name = device.screen.toString().substring(3).replace("[", "").replace("]", "").split(" ")[0];
        for (Enumeration e = EntryRegistry.entries(); e.hasMoreElements();) {
            KeyEntry entry = (KeyEntry) e.nextElement();
            if (entry.name.equals(name)) {
                return entry;
            }
        }
        throw new AssertionError("no entry " + name);
    }

    /** Returns the entry's characters first to first + count - 1, as the display decodes them. */
    private static String chars(KeyEntry entry, int first, int count) {
        byte[] bytes = new byte[2 * count];
        entry.draw(Buffers.create(bytes), 0, first, count);
        return new String(bytes, GB2312);
    }

    @Test
    public void anUnmappedKeyMapGivesTheLayoutCharacterWithNoMenu() throws InterruptedException {
        KeyInput input = new KeyInput(new KeyMap(null));
        input.setLayout(new KeyLayout(new int[] {5}, "x"));
        Screen screen = new Screen(100, 64);
        // Pressed before decoding, so decodeChar returns at once; zero flushes shows that no menu
        // was drawn.
        input.press(5);
        assertEquals('x', new KeyDecoder().decodeChar(input, screen));
        assertEquals(0, screen.flushes());
    }

    @Test
    public void modeOneGivesDigits() {
        Example device = device();
        type(device, "down down 7");
        assertEquals("7", device.text());
    }

    @Test
    public void modeZeroPicksFromTheSetOfADigit() {
        Example device = device();
        type(device, "down 2 1 0 1 esc 2 enter 1 down left enter 1 up right enter");
        // 2 1 gives b, and 2 enter gives a, the item highlighted when a set opens; the arrows move
        // that highlight before enter.
        assertEquals("b a:&", device.text());
    }

    @Test
    public void controlKeysEndDecodingAndDownCyclesTheModes() {
        Example device = device();
        type(device, "enter esc left right up down 2 1 down 7 down 0");
        // Each down adds no character and only changes the mode. The last one reaches mode 2,
        // where 0 gives 0xa1a1. Each of the other control keys adds one character.
        assertEquals("\r\u001b\u0017\u0016\u001db7\ua1a1", device.typed.toString());
        KeyDecoder decoder = new KeyDecoder();
        // Each call is asserted to return the mode in force before it; 7 leaves mode 1 in place.
        assertEquals(2, decoder.setMode(1));
        assertEquals(1, decoder.setMode(7));
        assertEquals(1, decoder.setMode(0));
    }

    @Test
    public void modeTwoPicksACharacterOfTheTypedReading() {
        Example device = device();
        type(device, "6");
        assertEquals(1, shown(device).name.length());
        type(device, "2");
        KeyEntry entry = shown(device);
        assertTrue(entry.name.matches("[mno][abc]"));
        type(device, "enter 1");
        // enter moves from choosing a reading to choosing a character, and 1 then takes character
        // 1.
        assertEquals(chars(entry, 1, 1), device.text());
    }

    @Test
    public void modeTwoKeysNarrowCycleAndPage() {
        Example device = device();
        type(device, "1");
        String empty = device.screen.toString();
        type(device, "6 2");
        String first = device.screen.toString();
        KeyEntry entry = shown(device);
        // More than three characters, so a second page of the three-character strip exists.
        assertTrue(entry.length > 3);
        type(device, "6 left");
        // A third digit followed by left gives back exactly the two-digit strip.
        assertEquals(first, device.screen.toString());
        type(device, "down");
        KeyEntry next = shown(device);
        assertNotSame(entry, next);
        type(device, "up");
        assertEquals(first, device.screen.toString());
        type(device, "esc");
        assertEquals(empty, device.screen.toString());
        // On page one, 3 adds nothing and 0 takes character 0. Three rights reach character 3.
        // Down moves to the next page, so 0 takes character 3.
        type(device, "6 2 enter 3 0 6 2 enter right right right enter 6 2 enter down 0");
        // left from character 0 wraps to the last character. esc returns to the readings and down
        // moves to the next entry. The lone 0 at the end gives typed[5].
        type(device, "6 2 enter left enter 6 2 enter esc down enter 0 0");
        assertEquals(chars(entry, 0, 1) + chars(entry, 3, 1) + chars(entry, 3, 1)
            + chars(entry, entry.length - 1, 1) + chars(next, 0, 1), device.text().substring(0, 5));
        assertEquals(0xa1a1, device.typed.charAt(5));
    }

    @Test
    public void theStripShowsHeadersRowsNamesCharactersAndHighlight() {
        Example device = device();
        type(device, "1");
        String blank = "              ";
        String header = "[" + new String(new byte[] {-58, -76}, GB2312) + "]";
        assertEquals(header + blank, device.screen.toString());
        type(device, "9");
        KeyEntry entry = shown(device);
        // The first letter is plain and the rest inverted, padded to 8 cells: header 2 + 8 + three
        // characters of 2 cells = 16 cells.
        String name = entry.name.charAt(0) + "[" + entry.name.substring(1) + "]"
            + "        ".substring(entry.name.length());
        assertEquals(header + name + chars(entry, 0, 3), device.screen.toString());
        type(device, "enter right");
        assertEquals(header + name + chars(entry, 0, 1)
            + "[" + chars(entry, 1, 1) + "]" + chars(entry, 2, 1), device.screen.toString());
        type(device, "esc esc down 2 right");
        // Header, two blank cells, the six items of set 2 with b inverted, then six blank cells:
        // 16 cells.
        assertEquals("[" + new String(new byte[] {-45, -94}, GB2312) + "]  a[b]cABC      ", device.screen.toString());
        type(device, "esc down");
        assertEquals("[" + new String(new byte[] {-54, -3}, GB2312) + "]" + blank, device.screen.toString());
    }
}
