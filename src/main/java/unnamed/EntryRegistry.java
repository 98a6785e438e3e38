/*
 * Builds, once at class load, one KeyEntry per toneless pinyin reading of the level-1 GB2312
 * characters using pinyin4j, and serves them read-only through size and entries. Each two-byte
 * code is decoded, its readings are fetched, and the character is filed under every reading. A
 * Vector keeps the readings in first-seen order, because the Hashtable that collects the
 * characters has none.
 */
package unnamed;

import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * EntryRegistry holds a KeyEntry for each reading of the level-1 characters of GB2312.
 */
public final class EntryRegistry {
    /**
     * The entries, in the GB2312 order of their first characters.
     */
    private static final Vector entries = new Vector();

    static {
        Charset gb2312 = Charset.forName("GB2312");
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V spells ü as v, so every name stays within a to z.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        Vector names = new Vector();
        Hashtable chars = new Hashtable();
        // Level 1 is rows 0xB0 to 0xD7, 94 cells each; cells that hold no character decode to
        // no reading.
        for (int row = 0xB0; row <= 0xD7; row++) {
            // The 40 rows of 94 cells give 3760 codes to look up.
            for (int cell = 0xA1; cell <= 0xFE; cell++) {
                String c = new String(new byte[] {(byte) row, (byte) cell}, gb2312);
                String[] readings;
                try {
                    readings = PinyinHelper.toHanyuPinyinStringArray(c.charAt(0), format);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    // The exception is checked, so it is rethrown as an error, which fails the
                    // class's initialization.
                    throw new ExceptionInInitializerError(e);
                }
                for (int i = 0; readings != null && i < readings.length; i++) {
                    StringBuffer s = (StringBuffer) chars.get(readings[i]);
                    if (s == null) {
                        s = new StringBuffer();
                        chars.put(readings[i], s);
                        names.addElement(readings[i]);
                    }
                    // Readings that differ only in tone name the same entry once.
                    if (s.indexOf(c) < 0) {
                        s.append(c);
                    }
                }
            }
        }
        for (int i = 0; i < names.size(); i++) {
            String name = (String) names.elementAt(i);
            // Each character is re-encoded to its two GB2312 bytes, so an entry of n characters
            // holds 2n bytes.
            entries.addElement(new KeyEntry(name, chars.get(name).toString().getBytes(gb2312)));
        }
    }

    /**
     * Returns the number of entries.
     */
    public static int size() {
        return entries.size();
    }

    /**
     * Returns an Enumeration of every KeyEntry.
     */
    public static Enumeration entries() {
        // The Vector is filled only in the static block, so every enumeration sees the same fixed
        // list.
        return entries.elements();
    }
}
