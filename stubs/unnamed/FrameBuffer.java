package unnamed;

/**
 * Stand-in for the device's frame image, which KeyDecoder draws after a character is chosen.
 */
public interface FrameBuffer extends ByteBuffer {
}
