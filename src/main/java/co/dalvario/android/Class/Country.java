package co.dalvario.android.Class;

import android.content.Context;

/**
 * A target language of the translation: its display name, its code and its flag drawable.
 */
public class Country {

    private String name;
    private String code;
    private int flagId;

    public Country(Context context, String name, String code, int flagId) {
        this.name = name;
        this.code = code;
        this.flagId = flagId;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public int getFlagId() {
        return flagId;
    }
}
