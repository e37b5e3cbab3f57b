package com.parse;

/** A file that the server does not hold: Parse builds a file with a URL only from its own answers. */
public class MissingFile {
    public static ParseFile at(String url) {
        return new ParseFile(new ParseFile.State.Builder().name("missing.png").url(url).build());
    }
}
