/*
 * Reads one character from a KeyInput, either straight from the input when its key map is not
 * mapped, or through a menu painted across the bottom stripHeight pixel rows of a Screen.
 * decodeChar caches the screen, painter and buffers, then runs one of three mode loops until one
 * yields a nonzero character: symbol sets chosen by digit and browsed with arrows, plain digits,
 * or a lookup of registered KeyEntry names by their keypad digits. The mode loops share the
 * scratch row, one byte per 6-pixel cell, which is rebuilt and drawn on every key. The down key,
 * outside a set or entry, makes a mode loop return 0 after advancing the mode, so decodeChar's
 * loop moves on to the next mode.
 */
package unnamed;

import java.util.Enumeration;

/**
 * KeyDecoder turns key presses into characters, using menus drawn
 * in the bottom rows of a screen.
 */
public final class KeyDecoder {
    
    /**
     * Pixel width of the cached screen; when it changes, decodeChar reallocates dataBuffer and
     * scratch.
     */
    private int width;
    private int stripHeight;
    /**
     * Number of 6-pixel cells across the width, so width 100 gives 16 cells; it sizes scratch and
     * bounds every cell loop.
     */
    private int cellCount;
    /**
     * Decoding mode: 0 runs decodeSymbols, 1 decodeDigits, 2 decodeWide; set by setMode and cycled
     * by handleModeSwitch.
     */
    private int mode;
    /**
     * One bit per pixel for stripHeight rows, each row rounded up to whole bytes; decodeChar hands
     * it to drawBackground and drawFrame through casts.
     */
    private ByteBuffer dataBuffer;
    private Screen surface;
    private Painter painter;
    private KeyInput keyInput;
    private KeyMap keyMap;
    /**
     * Cell contents drawn by drawBuffer each frame; cells 0 and 1 hold the header bytes written by
     * the active mode.
     */
    private ByteBuffer scratch;

    /**
     * Per-instance result array for collectEntries; only its first nMatchingEntries slots belong
     * to the current digit prefix.
     */
    private KeyEntry[] entries = new KeyEntry[EntryRegistry.size()];
    /**
     * Keypad digit for each lowercase letter, indexed by letter minus 'a'; for example 's' is
     * index 18 and maps to 7.
     */
    private static final int[] letterValues;
    
    static {
        letterValues = new int[] {
            2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6,
            7, 7, 7, 7, 8, 8, 8, 9, 9, 9, 9
        };
    }

    private static final KeyEntry[] sortedEntries = new KeyEntry[EntryRegistry.size()];
    private static final int[] entryMasks = new int[EntryRegistry.size()];
    private static final byte[][] charSets;
    
    static {
        Enumeration registered = EntryRegistry.entries();
        
        // Copies every registered entry, then an exchange sort puts shorter names first, so
        // collectEntries lists the shortest matches first and decodeWide preselects one of them.
        int count = 0;
        while (registered.hasMoreElements()) {
            sortedEntries[count++] = (KeyEntry)registered.nextElement();
        }
        // sort by name length, shortest first
        for (int i = 0; i < sortedEntries.length; i++) {
            for (int j = i + 1; j < sortedEntries.length; j++) {
                if (sortedEntries[j].name.length() < sortedEntries[i].name.length()) {
                    KeyEntry t = sortedEntries[i];
                    sortedEntries[i] = sortedEntries[j];
                    sortedEntries[j] = t;
                }
            }
        }
        
        for (int i = 0; i < sortedEntries.length; i++) {
            // Masks are computed once here, after sorting, so entryMasks[i] always describes
            // sortedEntries[i].
            entryMasks[i] = encodeNibbles(sortedEntries[i].name);
        }
        
        // Set index equals the digit key that opens it: set 0 is the lone space, set 1
        // punctuation, sets 2 to 9 the letters of that keypad digit, lowercase before uppercase.
        charSets = new byte[][] {
            {' '},
            {'.', ',', ';', '-', '/', '?', '!', '$', '%',
             '(', ')', ':', '`', '\'', '\"', '<','>',
             '{', '}', '[', ']', '#', '~', '@', '^', '&', '*',
             '+', '=', '_', '|', '\\'},
            {'a', 'b', 'c',          'A', 'B', 'C'},
            {'d', 'e', 'f',          'D', 'E', 'F'},
            {'g', 'h', 'i',          'G', 'H', 'I'},
            {'j', 'k', 'l',          'J', 'K', 'L'},
            {'m', 'n', 'o',          'M', 'N', 'O'},
            {'p', 'q', 'r', 's',     'P', 'Q', 'R', 'S'},
            {'t', 'u', 'v',          'T', 'U', 'V'},
            {'w', 'x', 'y', 'z',     'W', 'X', 'Y', 'Z'}
        };
    }

    /**
     * Create a new KeyDecoder.
     */
    public KeyDecoder() {
    	mode = 2;
        stripHeight = 12;
    }

    /**
     * Sets the decoding mode (0, 1 or 2); other values are ignored.
     * @param mode  the decoding mode.
     * @return the decoding mode in effect before the call.
     */
    public final int setMode(int mode) {
        // The previous mode is returned even when the new value is rejected and the mode is left
        // unchanged.
        int m = this.mode;
        switch (mode) {
            case 0:
            case 1:
            case 2:
                this.mode = mode;
        }
        return m;
    }

    /**
     * Waits until the user enters a character, then returns that character.
     * If the key map is not mapped, the character is read directly from
     * the key input.
     * @param keyInput  the KeyInput object to use for key input.
     * @param screen    the Screen to display the menu.
     */
    public final char decodeChar(KeyInput keyInput, Screen screen) throws InterruptedException {
        // Both are stored in fields because every mode loop and helper reads keys through them
        // rather than through parameters.
        this.keyMap = keyInput.getKeyMap();
        this.keyInput = keyInput;
        if (!this.keyMap.isMapped())
            return keyInput.readChar();
        
        // Buffers are rebuilt only for a new screen or width; width 100 gives ((100 + 7) / 8) * 12
        // = 156 data bytes and 16 scratch cells.
        if ((this.surface != screen) || (screen.width() != this.width)) {
            this.surface = screen;
            this.painter = screen.painter();
            this.width = screen.width();
            this.dataBuffer = Buffers.create(new byte[((this.width + 7) / 8) * this.stripHeight]);
            this.cellCount = this.width / 6;
            this.scratch = Buffers.create(new byte[this.cellCount]);
        }
        
        // dataBuffer is drawn over the strip before the menu appears and drawn again by drawFrame
        // once a character is chosen; both casts require the object from Buffers.create to be a
        // Background and a FrameBuffer.
        drawBackground(screen, this.stripHeight, (Background) this.dataBuffer);
        char result = 0;
        // A mode loop returns 0 after a mode switch, so this loop runs the newly selected mode
        // until some mode returns a character.
        while (result == 0) {
	        switch (this.mode) {
	            case 0:
	                result = decodeSymbols(); break;
	                
	            case 1:
	                result = decodeDigits(); break;
	
	            case 2:
	                result = decodeWide(); break;
	        } // switch
        } // loop
        drawFrame(screen, this.stripHeight, (FrameBuffer) this.dataBuffer);
        return result;
    }

    /**
     * Mode 0. Cells 0 and 1 hold a fixed header, 2 and 3 stay blank, and cells 4 onward show n =
     * cellCount - 4 characters of the chosen set per row. A digit opens a set; inside it a digit,
     * or enter on the highlighted cell, picks a character, and escape goes back.
     */
    private char decodeSymbols() throws InterruptedException {
        clearBuffer();
        int set = -1;
        int row = 0;
        int col = 0;
        
        // With cellCount 16, n is 12, so the 32 punctuation marks span rows 0..2 with 8 on the
        // last row.
        int n = this.cellCount - 4;
        // Top pixel row of the menu strip.
        int y = this.surface.height() - this.stripHeight;
        this.scratch.put(0, (byte) -45);
        this.scratch.put(1, (byte) -94);
        
        char result = 0;
        while (true) {
            // Cells 4 onward are cleared every frame so a short last row leaves no characters from
            // a longer row.
            for (int i = 4; i < this.cellCount; i++) {
                this.scratch.put(i, (byte)0);
            }
            if (set != -1) {
                // First set index on this row; with n 12, row 2 of the punctuation set starts at
                // index 24 and shows 8 characters.
                int i = row * n;
                for (int p = 4; p < this.cellCount && i < charSets[set].length; p++) {
                    this.scratch.put(p, charSets[set][i++]);
                }
            }
            this.painter.setOp(64);
            this.painter.drawBuffer(0, y, this.scratch, 0, this.cellCount);
            this.painter.setOp(82);
            this.painter.fillRect(0, y, this.stripHeight - 1, this.surface.height() - 1);
            if (set != -1) {
                // col and row are valid
                this.painter.fillRect((4 + col) * 6, y, (4 + col) * 6 + 5, this.surface.height() - 1);
            }
            this.surface.flush();
            int k = this.keyInput.waitKey();
            if (set == -1) {
                // Outside a set, enter, escape, left, right and up return their control code, down
                // switches mode and returns 0, and any other key that is not a digit is ignored.
                if ((result = keyToControl(k)) == 0 && !handleModeSwitch(k)) {
                    // check for number keys
                    for (int i = 0; i <= 9; i++) {
                        if (k == this.keyMap.digit(i)) {
                            set = i; break;
                        }
                    }
                    if (set != -1) {
                        // Set 0 holds only the space, so digit 0 returns it without opening a
                        // menu.
                        if (charSets[set].length == 1) {
                            result = (char)(charSets[set][0] & 0xFF);
                            break;
                        }
                        col = 0;
                        row = 0;
                    }
                } else break;
                continue;
            }
            else {
                if (k == this.keyMap.escape()) {
                    set = -1;
                    continue;
                }
                else if (k == this.keyMap.enter()) {
                    // Enter returns the highlighted character at row * n + col.
                    result = (char)(charSets[set][row * n + col] & 0xFF);
                    break;
                }
                else {
                    // Digit i picks the i-th character of the shown row, but only while it exists
                    // and i is at most 9, so cells past the tenth on a row are reachable only by
                    // arrows and enter.
                    for (int i = 0; row * n + i < charSets[set].length && i <= 9; i++) {
                        if (k == this.keyMap.digit(i)) {
                            return (char)(charSets[set][row * n + i] & 0xFF);
                        }
                    } // for
                }
                
                // Up from row 0 wraps to the last row, then col is clamped to that row's length;
                // for punctuation with n 12, col 10 on row 2 would be index 34, so col becomes 7.
                if (k == this.keyMap.up()) {
                    if (row > 0) row--;
                    else row = ((charSets[set].length - 1) / n);
                     
                    if ((col + row * n) >= charSets[set].length) {
                        col = charSets[set].length - (row * n) - 1;
                    }
                    continue;
                }
                else if (k == this.keyMap.down()) {
                    // Down past the last row wraps to row 0, with the same clamp on col.
                    if ((row + 1) * n < charSets[set].length) row++;
                    else row = 0;
                    
                    if ((col + row * n) >= charSets[set].length) {
                        col = charSets[set].length - (row * n) - 1;
                    }
                    continue;
                }
                else if (k == this.keyMap.left()) {
                    // Left steps back one character, crossing to the end of the previous row, and
                    // from the first character wraps to the last.
                    if (col > 0) col--;
                    else if (row > 0) { row--; col = n - 1; }
                    else {
                        // wrap to the last character of the set
                        row = ((charSets[set].length - 1) / n);
                        col = charSets[set].length - (row * n) - 1;
                    }
                    continue;
                }
                else if (k == this.keyMap.right()) {
                    // Right steps forward, moving to the next row at the row's end and wrapping to
                    // the first character after the last.
                    if (col + 1 < n && (row * n + col + 1) < charSets[set].length) {
                        col++;
                    }
                    else if (row * n + col + 1 < charSets[set].length) {
                        row++; col = 0;
                    } else {
                        col = 0; row = 0;
                    }
                    continue;
                }
            }
        } // while
        return result;
    }

    /**
     * Mode 2: digits build a prefix of keypad codes, matching entries are shown one at a time by
     * name with their items beside it, up and down cycle matches, and enter or right opens the
     * items so a digit or enter returns one as a two-byte character.
     */
    private char decodeWide() throws InterruptedException {
        clearBuffer();
        char result = 0;
        int y = this.surface.height() - this.stripHeight;
        // Start is 10 for even widths and 11 for odd ones.
        int start = 10 + this.width % 2; // first column of the entry contents
        int nMatchingEntries = 0;
        int selectedEntry = -1;
        int numberMask = 0;
        int nNibbles = 0;
        int subMenu = 0;
        
        this.scratch.put(0, (byte) -58);
        this.scratch.put(1, (byte) -76);
        
        // Items per page, two cells each. Width 100 gives cellCount 16, start 10 and n 3.
        int n = (this.cellCount - start) / 2;
        int page = 0;
        int index = 0;
        while (true) {
            for (int p = 2; p < this.cellCount; p++) {
                this.scratch.put(p, (byte)0);
            }
            if (selectedEntry != -1) {
                // The entry name is written one byte per character from cell 2; entry.draw then
                // fills cells from start with the items of the current page.
                KeyEntry entry = this.entries[selectedEntry];
                String s = entry.name;
                for (int p = 0; p < s.length(); p++) {
                    this.scratch.put(p + 2, (byte)s.charAt(p));
                }
                entry.draw(this.scratch, start, page * n, n);
            }
            
            this.painter.setOp(64);
            this.painter.drawBuffer(0, y, this.scratch, 0, this.cellCount);
            this.painter.setOp(82);
            this.painter.fillRect(0, y, this.stripHeight - 1, this.surface.height() - 1);
            if (selectedEntry != -1) {
                int nameLength = this.entries[selectedEntry].name.length();
                // Highlights the letters of the name not yet covered by typed digits; with a
                // 5-letter name and 2 digits, cells 4 to 6 are lit.
                for (int i = nNibbles; i < nameLength; i++) {
                    this.painter.fillRect((2 + i) * 6, y, (3 + i) * 6 - 1, this.surface.height() - 1);
                }
            }
            if (subMenu != 0) {
                // Highlights the two-cell item at index, 12 pixels wide.
                this.painter.fillRect((start + index * 2) * 6, y, (start + index * 2 + 2) * 6 - 1, this.surface.height() - 1);
            }
            this.surface.flush();
            int k = this.keyInput.waitKey();
            int number = -1;
            for (int i = 0; i <= 9; i++) {
                if (k == this.keyMap.digit(i)) {
                    number = i;
                    break;
                }
            }
            
            if (selectedEntry == -1) {
                // digit 0 yields a fixed character
                if (number == 0) {
                    // With no entry selected, digit 0 returns this fixed value.
                    result = (char)0xa1a1; break;
                }
                // digit 1 yields a character only if noChar() gives one
                else if (number == 1) {
                    if ((result = noChar()) != 0) break;
                    continue;
                } else {
                    // Control keys return their code, down switches mode, other keys without a
                    // digit are ignored; digits 2 to 9 start a one-digit prefix that the lookup
                    // below checks.
                    if ((result = keyToControl(k)) != 0 || handleModeSwitch(k)) break;
                    if (number == -1) continue;
                    // start a new digit sequence
                    nNibbles = 1; numberMask = number;
                }
            }
            // deal with the sub-menu of the selected entry
            else if (subMenu != 0) {
                if (number != -1) {
                    // Digits past the page's n items, or past the entry's items, are ignored.
                    if (number < n && number + page * n < this.entries[selectedEntry].length) {
                        int m = start + number * 2;
                        // The item's two bytes form the character, the first cell as the low byte
                        // and the next as the high byte; bytes 0x41 and 0x00 give 'A'.
                        result = (char)(
                            (this.scratch.get(m) & 0xFF) |
                            ((this.scratch.get(m + 1) & 0xFF) << 8)
                        );
                        break;
                    }
                }
                else if (k == this.keyMap.enter()) {
                    int m = start + index * 2;
                    result = (char)(
                        (this.scratch.get(m) & 0xFF) |
                        ((this.scratch.get(m + 1) & 0xFF) << 8)
                    );
                    break;
                }
                else if (k == this.keyMap.escape()) {
                    // Escape closes the items and returns to the entry list with the prefix kept.
                    page = 0; subMenu = 0;
                }
                else if (k == this.keyMap.left()) {
                    // Left and right move through items with the same wrapping as decodeSymbols,
                    // pages standing in for rows.
                    if (index > 0) index--;
                    else if (page > 0) {page--; index = n - 1; }
                    else {
                        page = (this.entries[selectedEntry].length - 1) / n;
                        index = this.entries[selectedEntry].length - page * n - 1;
                    }
                }
                else if (k == this.keyMap.right()) {
                    if (index + 1 < n && (page * n + index + 1) < this.entries[selectedEntry].length) {
                        index++;
                    }
                    else if (page * n + index + 1 < this.entries[selectedEntry].length) {
                        page++; index = 0;
                    } else {
                        index = 0; page = 0;
                    }
                }
                
                else if (k == this.keyMap.up()) {
                    // Up goes back a page, wrapping from the first page to the last and clamping
                    // index to that page's item count.
                    if (page > 0) page--;
                    else {
                        page = (this.entries[selectedEntry].length - 1) / n;
                        if ((index + page * n) >= this.entries[selectedEntry].length)
                            index = this.entries[selectedEntry].length - page * n - 1;
                    }
                }
                else if (k == this.keyMap.down()) {
                    // Down goes forward a page with the same clamp, wrapping from the last page to
                    // the first.
                    if (page < (this.entries[selectedEntry].length - 1) / n) {
                        page++;
                        if ((index + page * n) >= this.entries[selectedEntry].length)
                            index = this.entries[selectedEntry].length - page * n - 1;
                    } else {
                        page = 0;
                    }
                }
                // Item navigation never changes the prefix, so the lookup below is skipped.
                continue;
            }
            // deal with first-level menu
            else if (number != -1) {
                // Each new digit goes into the next higher nibble; digits 2 then 8 give mask 0x82.
                numberMask |= number << (nNibbles * 4);
                nNibbles++;
            }
            else {
                if (k == this.keyMap.escape()) {
                    // clear the digit sequence
                    nNibbles = 0;
                }
                else if (k == this.keyMap.enter() || k == this.keyMap.right()) {
                    // open the sub-menu of the selected entry
                    page = index = 0;
                    subMenu = 1;
                    continue;
                }
                else if (k == this.keyMap.left()) {
                    // Left drops the last digit and clears its nibble.
                    -- nNibbles;
                    numberMask &= ~(0xF << (nNibbles * 4));
                }
                else {
                    if (k == this.keyMap.up()) {
                        // Up and down cycle through the current matches and skip the lookup so the
                        // selection is kept.
                        selectedEntry = (selectedEntry > 0) ? selectedEntry - 1 : nMatchingEntries - 1;
                        continue;
                    }
                    else if (k == this.keyMap.down()) {
                        selectedEntry = (selectedEntry + 1 < nMatchingEntries) ? selectedEntry + 1 : 0;
                    }
                    continue; // menu 1, loop again
                }
            }
            // menu 1
            if (nNibbles == 0) {
                selectedEntry = -1;
            }
            else {
                int count;
                if ((count = collectEntries(this.entries, numberMask)) > 0) {
                    selectedEntry = 0;
                    nMatchingEntries = count;
                    page = 0;
                } else {
                    nNibbles--;
                    numberMask &= ~(0xF << (nNibbles * 4));
                    if (nNibbles == 0) selectedEntry = -1;
                }
            }
        } // while
        return result;
    }

    /**
     * Always 0, so digit 1 with no entry selected is ignored in mode 2.
     */
    private static char noChar() {
        return 0;
    }

    /**
     * Mode 1: the header is drawn once, then control keys return their code, down switches mode, a
     * digit key returns the ASCII digit '0' + i, and other keys are ignored.
     */
    private char decodeDigits() throws InterruptedException {
        clearBuffer();
        
        int y = this.surface.height() - this.stripHeight;
        this.scratch.put(0, (byte) -54);
        this.scratch.put(1, (byte) -3);
        this.painter.setOp(64);
        this.painter.drawBuffer(0, y, this.scratch, 0, this.cellCount);
        this.painter.setOp(82);
        this.painter.fillRect(0, y, this.stripHeight - 1, this.surface.height() - 1);
           
        this.surface.flush();
        char result = 0;
        
        int k;
        do {
            k = this.keyInput.waitKey();
            if ((result = keyToControl(k)) != 0 || handleModeSwitch(k)) break;
            
            // check for number keys
            for (int i = 0; i <= 9; i++) {
                if (k == this.keyMap.digit(i)) {
                    result = (char)(0x30 + i); break;
                }
            }
        } while (result == 0);
        return result;
    }

    /**
     * Converts an intermediate key code to a control character.
     * This method does not consume the key.
     */
    private char keyToControl(int k) {
        // Enter gives 13 (carriage return) and escape 27 (escape); down has no code here, so
        // callers pass it on to handleModeSwitch.
        char result = 0;
        if (k == this.keyMap.enter())
            result = 13;
        else if (k == this.keyMap.escape())
            result = 27;
        else if (k == this.keyMap.left())
            result = 23;
        else if (k == this.keyMap.right())
            result = 22;
        else if (k == this.keyMap.up())
            result = 29;
        return result;
    }
    
    /**
     * Handles the key that switches the decoding mode.
     * Returns false if key was not a mode switch.
     */
    private boolean handleModeSwitch(int k) {
    	// Down advances 0 to 1, 1 to 2 and 2 back to 0; callers then return 0 so decodeChar runs
    	// the new mode.
    	if (k == this.keyMap.down()) {
    		switch (this.mode) {
    		case 0:
    			this.mode = 1; break;
    		case 1:
    			this.mode = 2; break;
    		case 2:
    			this.mode = 0; break;
    		}
    		return true;
    	}
    	return false;
    }

    /**
     * Zeros every cell, including the two header cells each mode then rewrites.
     */
    private void clearBuffer() {
        for (int i = 0; i < this.cellCount; i++) {
            this.scratch.put(i, (byte)0);
        }
    }
    
    /**
     * Draws the buffer over the bottom height rows of the screen and flushes so the restored strip
     * shows at once.
     */
    private static void drawFrame(Screen s, int height, FrameBuffer buffer) {
        s.painter().setOp(64);
        s.painter().drawImage(
            0, s.height() - height,
            s.width(), height,
            buffer, 0
        );
        s.flush();
    }

    /**
     * Draws without flushing; the mode loop's first flush shows it together with the menu.
     */
    private static void drawBackground(Screen s, int height, Background b) {
        s.painter().setOp(64);
        s.painter().drawImage(
            0, s.height() - height,
            s.width() + 7, height,
            b, 0
        );
    }

    /**
     * Copy all entries whose digit code begins with the given digits into output.
     * @param output the array of entries.
     * @param mask   the entered digits, one per 4 bits.
     * @return the number of entries copied.
     */
    private static int collectEntries(KeyEntry[] output, int mask) {
        // Starting from all ones, r is shifted right while the mask still fits below it, leaving
        // one nibble of ones per nibble up to the mask's highest set one; mask 0x82 gives r 0xFF,
        // so entries whose first two letters sit on keys 2 and 8 match, kept in sortedEntries
        // order.
        int r = 0xFFFFFFFF;
        while ((mask & ~(r >>> 4)) == 0) {
            r >>>= 4;
        }
        int p = 0;
        for (int i = 0; i < sortedEntries.length; i++) {
            if ((entryMasks[i] & r) == mask) {
                output[p++] = sortedEntries[i];
            }
        }
        return p;
    }

    /**
     * Packs each letter's keypad digit into 4 bits, first letter lowest; "cat" gives 2, 2, 8, that
     * is 0x822. Letters must be lowercase a to z, and since Java uses only the low 5 bits of an
     * int shift count, a ninth letter lands back in the lowest nibble.
     */
    private static int encodeNibbles(String s) {
        int encoded = 0;
        for (int i = 0; i < s.length(); i++) {
            encoded |= letterValues[s.charAt(i) - 'a'] << (i * 4);
        }
        return encoded;
    }
    
}
