/*
 * Runs Example.main on a fixed list of keys and compares everything it printed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;

import org.junit.Test;

/**
 * Test of the example, run as its start runs it.
 */
public final class ExampleTest {

    @Test
    public void theExampleShowsTheStripAfterEachKeyAndPrintsTheText() throws Exception {
        Charset gb2312 = Charset.forName("GB2312");
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        PrintStream out = System.out;
        InputStream in = System.in;
        // Redirected before main runs, since Example and Screen each wrap System.out when they are
        // built.
        System.setOut(new PrintStream(output, true));
        System.setIn(new ByteArrayInputStream("down 2 1".getBytes()));
        try {
            Example.main(new String[0]);
        } finally {
            System.setOut(out);
            System.setIn(in);
        }
        String symbols = "[" + new String(new byte[] {-45, -94}, gb2312) + "]";
        // Trace: the mode-2 strip drawn before any key, the mode-0 header after down, 2 opening a
        // set with a inverted, 1 taking b and clearing the strip, the text line, then the next
        // strip.
        assertEquals("[" + new String(new byte[] {-58, -76}, gb2312) + "]              \n"
            + symbols + "              \n"
            + symbols + "  [a]bcABC      \n"
            + "                \n"
            + "b\n"
            + symbols + "              \n", output.toString("UTF-8"));
    }
}
