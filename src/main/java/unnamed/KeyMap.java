/*
 * Wraps a 16-slot code array whose fixed positions name the keypad keys. Each accessor reads one
 * slot, so callers check isMapped first: with null codes, every accessor throws a
 * NullPointerException.
 */
package unnamed;

/**
 * KeyMap gives the codes of the keypad keys that KeyDecoder reads its menus with.
 */
public final class KeyMap {
    /**
     * The codes of the digits 0 to 9, then enter, escape, up, down, left and right; null when
     * the keys are not mapped.
     */
    private int[] codes;

    /**
     * Creates a KeyMap over the given codes, in the order of the codes field; null gives an
     * unmapped KeyMap, whose keys give their characters straight through the layout.
     */
    public KeyMap(int[] codes) {
        this.codes = codes;
    }

    /**
     * Returns true if the keypad keys are mapped, so that KeyDecoder shows its menus.
     */
    public final boolean isMapped() {
        // Only null marks the unmapped case; an array of any length counts as mapped, and an
        // accessor past its end throws.
        return this.codes != null;
    }

    /**
     * Returns the code of the digit key i, 0 to 9.
     */
    public final int digit(int i) {
        return this.codes[i];
    }

    /**
     * Returns the code of the enter key.
     */
    public final int enter() {
        // Slot 10; in the example this is '0' + 10 = 58, whose layout character is a carriage
        // return.
        return this.codes[10];
    }

    /**
     * Returns the code of the escape key.
     */
    public final int escape() {
        return this.codes[11];
    }

    /**
     * Returns the code of the up key.
     */
    public final int up() {
        return this.codes[12];
    }

    /**
     * Returns the code of the down key.
     */
    public final int down() {
        return this.codes[13];
    }

    /**
     * Returns the code of the left key.
     */
    public final int left() {
        return this.codes[14];
    }

    /**
     * Returns the code of the right key.
     */
    public final int right() {
        return this.codes[15];
    }
}
