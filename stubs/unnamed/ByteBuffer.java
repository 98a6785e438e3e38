package unnamed;

/**
 * Stand-in for the device's byte buffer: the bytes that KeyDecoder draws from.
 */
public interface ByteBuffer {
    /**
     * Returns the byte at index i.
     */
    byte get(int i);

    /**
     * Sets the byte at index i.
     */
    void put(int i, byte b);
}
