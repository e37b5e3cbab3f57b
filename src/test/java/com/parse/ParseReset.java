package com.parse;

/**
 * Parse keeps static state while Robolectric makes a new Application for each test: this undoes
 * Parse.initialize so that the next Application.onCreate can run it again.
 */
public class ParseReset {
    public static void reset() {
        Parse.destroy();
        Parse.disableLocalDatastore();
    }
}
