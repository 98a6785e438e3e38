/*
 * Maps key codes to characters by position, pairing the two parallel sequences given at
 * construction.
 */
package unnamed;

/**
 * KeyLayout gives the key codes that KeyInput tracks and the character of each.
 */
public final class KeyLayout {
    private int[] keys;
    /**
     * The character of each key, at the key's index in keys.
     */
    private String chars;

    /**
     * Creates a KeyLayout in which keys[i] gives chars.charAt(i).
     */
    public KeyLayout(int[] keys, String chars) {
        this.keys = keys;
        this.chars = chars;
    }

    /**
     * Returns the key codes of this layout.
     */
    public final int[] keys() {
        // The array is returned as given, not copied.
        return this.keys;
    }

    /**
     * Returns the character of the given key code, or 0 if the code is not in this layout.
     */
    public final char charFor(int k) {
        // A linear search, so the first matching index wins if a code repeats; chars must be at
        // least as long as keys for every matched index.
        for (int i = 0; i < this.keys.length; i++) {
            if (k == this.keys[i]) {
                return this.chars.charAt(i);
            }
        }
        return 0;
    }
}
