/*
 * Holds one reading's characters as packed GB2312 byte pairs and copies a range of them into a
 * ByteBuffer for display.
 */
package unnamed;

/**
 * KeyEntry is one reading of mode 2: its name, and the two-byte GB2312 characters read so.
 */
public final class KeyEntry {
    /**
     * The reading, lowercase a to z; its keypad digits select the entry.
     */
    public final String name;
    /**
     * The number of characters of this entry.
     */
    public final int length;
    /**
     * The GB2312 bytes of the characters, two each.
     */
    private final byte[] codes;

    /**
     * Creates an entry with the given name over the GB2312 bytes of its characters.
     */
    public KeyEntry(String name, byte[] codes) {
        this.name = name;
        this.codes = codes;
        this.length = codes.length / 2;
    }

    /**
     * Writes the characters first to first + count - 1, those that exist, two cells each from
     * the given cell, the first byte in the lower cell.
     */
    public final void draw(ByteBuffer buffer, int cell, int first, int count) {
        // Indexes at or past length are skipped and their cells are left unchanged: with length 5,
        // first 3 and count 3, only characters 3 and 4 are written, into four cells.
        for (int i = first; i < first + count && i < this.length; i++) {
            buffer.put(cell++, this.codes[2 * i]);
            buffer.put(cell++, this.codes[2 * i + 1]);
        }
    }
}
