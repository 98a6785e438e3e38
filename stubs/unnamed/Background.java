package unnamed;

/**
 * Stand-in for the device's background image, which KeyDecoder draws before its menu.
 */
public interface Background extends ByteBuffer {
}
