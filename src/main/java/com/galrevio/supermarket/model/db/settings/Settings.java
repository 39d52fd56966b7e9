package com.galrevio.supermarket.model.db.settings;

import com.google.gson.annotations.SerializedName;

/**
 * Gson wrapper of the settings reply; the settings sit under "data".
 */
public class Settings {
    /**
     * This is null when the reply has no "data" key.
     */
    @SerializedName("data")
    private SettingsData data;

    public SettingsData getData() {
        return data;
    }
}
