/*
 * Exercises KeyInput with an unmapped KeyMap and a layout where codes 1, 2 and 3 give a, b and c.
 * It covers how presses are kept, taken and withdrawn, how codes become characters, and how held
 * keys are matched.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Tests of KeyInput: key codes, characters and held keys.
 */
public final class KeyInputTest {

    private static KeyInput input() {
        KeyInput input = new KeyInput(new KeyMap(null));
        input.setLayout(new KeyLayout(new int[] {1, 2, 3}, "abc"));
        return input;
    }

    @Test
    public void eachPressIsHandedOutOnceAndAReleaseWithdrawsIt() throws InterruptedException {
        KeyInput input = input();
        input.press(1);
        input.press(2);
        // Only the latest untaken press is kept: after 1 then 2, waitKey gives 2 and nothing
        // remains.
        assertEquals(2, input.waitKey());
        assertEquals(0, input.pollChar());
        input.press(3);
        input.release(3);
        assertEquals(0, input.pollChar());
        input.press(3);
        input.press(1);
        // Releasing a key other than the pending one leaves the pending press in place.
        input.release(3);
        assertEquals(1, input.waitKey());
    }

    @Test
    public void charactersComeFromTheLayout() throws InterruptedException {
        KeyInput input = input();
        input.press(2);
        assertEquals('b', input.readChar());
        assertEquals(0, input.pollChar());
        input.press(3);
        assertEquals('c', input.pollChar());
        // A code outside the layout reads as 0.
        input.press(9);
        assertEquals(0, input.pollChar());
    }

    @Test
    public void heldKeysMatchACharacterOrWithBit7TheFirst() throws InterruptedException {
        KeyInput input = input();
        input.press(2);
        input.press(3);
        input.waitKey();
        assertEquals('c', input.mapChar('c'));
        assertEquals(0, input.mapChar('a'));
        // Keys 2 and 3 stay held after waitKey took the press; 0x80 matches the first held key,
        // here 2.
        assertEquals('b', input.mapChar((char) 0x80));
        final int[] read = new int[1];
        Thread reader = new Thread() {
            public void run() {
                try {
                    read[0] = input.waitKey();
                } catch (InterruptedException e) {
                }
            }
        };
        reader.start();
        // Yields until the reader is blocked in waitKey, so pressChar has to wake a waiting
        // thread.
        while (reader.getState() != Thread.State.WAITING) {
            Thread.yield();
        }
        input.pressChar('c');
        reader.join(5000);
        assertEquals(3, read[0]);
        // pressChar of a character whose key is not held presses nothing.
        input.pressChar('a');
        assertEquals(0, input.pollChar());
        input.pressChar((char) 0x80);
        assertEquals(2, input.waitKey());
        input.release(2);
        input.release(3);
        assertEquals(0, input.mapChar((char) 0x80));
    }
}
