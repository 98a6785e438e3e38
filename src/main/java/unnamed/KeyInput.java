package unnamed;

/**
 * KeyInput collects key presses and hands them out as key codes or characters.
 */
public final class KeyInput {
    private int[] keys;
    private boolean[] pressed;

    /**
     * One pending key; a second press before it is read overwrites the first.
     */
    private boolean hasKey;
    private int lastKey;
    private KeyLayout layout;
    private KeyMap keyMap;
  
    public KeyInput(KeyMap keyMap) {
        this.keyMap = keyMap;
        this.hasKey = false;
    }
    
    /**
     * Assigns the key layout.
     */
    public final void setLayout(KeyLayout layout) {
        // Must run before press, release or the char methods, which use keys, pressed and layout.
        this.layout = layout;
        this.keys = this.layout.keys();
        this.pressed = new boolean[this.keys.length];
    }
    
    /**
     * Passes the given key code to this KeyInput and wakes a waiting reader.
     */
    public final synchronized void press(int k) {
        this.hasKey = true;
        this.lastKey = k;
        
        // Only codes in the layout are tracked as held; other codes still become the pending key.
        for (int i = 0; i < this.keys.length; i++) {
            if (k == this.keys[i]) {
                this.pressed[i] = true;
                break;
            }
        }
        // Wakes a thread blocked in waitKey.
        notify();
    }
    
    /**
     * Notifies the KeyInput that the key is no longer being pressed.
     */
    public final synchronized void release(int k) {
        // A key released before it is read is withdrawn, but only if no other key was pressed
        // after it.
        if (this.lastKey == k) {
        	this.hasKey = false;
        }
        
        for (int i = 0; i < this.keys.length; i++) {
            if (k == this.keys[i]) {
                this.pressed[i] = false;
                break;
            }
        }
    }
    
    /**
     * Passes the given character to this KeyInput and wakes a waiting reader.
     * Only a held key matching the character is recorded as pressed.
     */
    public final synchronized void pressChar(char c) {
        // With bit 7 set, the first held key is taken whatever its character; otherwise only a
        // held key whose layout character equals c. Either wakes a thread blocked in waitKey.
        if ((c & 128) != 0) {
            for (int i = 0; i < this.pressed.length; i++) {
                if (this.pressed[i]) {
                    this.hasKey = true;
                    this.lastKey = this.keys[i];
                    notify();
                    return;
                }
            }
        } else {
            for (int i = 0; i < this.pressed.length; i++) {
                if (this.pressed[i] && c == this.layout.charFor(this.keys[i])) {
                    this.hasKey = true;
                    this.lastKey = this.keys[i];
                    notify();
                    return;
                }
            }
        }
    }
    
    /**
      * Returns the character of a held key matching the given character,
      * or 0 if there is none.
      */
    public final synchronized char mapChar(char c) {
      if ((c & 128) != 0) {
          for (int i = 0; i < this.pressed.length; i++) {
              if (this.pressed[i]) {
                  return this.layout.charFor(this.keys[i]);
              }
          }
          return 0;
      }
      else {
          for (int i = 0; i < this.pressed.length; i++) {
              if (this.pressed[i] && c == this.layout.charFor(this.keys[i])) {
                  return c;
              }
          }
          return 0;
      }
    }
    
    /**
     * Waits for a key, and returns its character.
     */
    public final char readChar() throws InterruptedException {
        return this.layout.charFor(waitKey());
    }
    
    /**
     * Returns the character obtained from the last key press.
     * Returns 0 if there has been no key press.
     */
    public final synchronized char pollChar() {
        if (this.hasKey) {
            this.hasKey = false;
            return this.layout.charFor(this.lastKey);
        }
        return 0;
    }
    
    /**
     * Waits for a key, and returns its code.
     */
    public final synchronized int waitKey() throws InterruptedException {
        // Looping covers wake-ups with no key pending. Clearing hasKey hands each key out once,
        // shared with pollChar.
        while (!this.hasKey) {
            wait();
        }
        this.hasKey = false;
        return this.lastKey;
    }

    /**
     * Returns the key map used by this KeyInput.
     */
    public final KeyMap getKeyMap() {
        return this.keyMap;
    }
}
