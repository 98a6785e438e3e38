/*
 * Writes land in the caller's array, which KeyDecoderTest.chars relies on.
 */
package unnamed;

/**
 * Stand-in for the device's buffers: a ByteBuffer over an array, usable as both image types.
 */
public final class Buffers implements Background, FrameBuffer {
    private final byte[] data;

    private Buffers(byte[] data) {
        this.data = data;
    }

    /**
     * Returns a buffer over the given array.
     */
    public static ByteBuffer create(byte[] data) {
        return new Buffers(data);
    }

    /**
     * Returns the byte at index i.
     */
    public byte get(int i) {
        return this.data[i];
    }

    /**
     * Sets the byte at index i.
     */
    public void put(int i, byte b) {
        this.data[i] = b;
    }
}
