package com.obterex.sdk.stream_media.videoplay.engine;

import java.util.Map;

/**
 * What a player manager is asked to play, carried in the init message's obj.
 */
public class PlayerModel {

    private final String url;
    private final Map<String, String> mapHeadData;
    private final boolean looping;

    public PlayerModel(String url, Map<String, String> mapHeadData, boolean looping) {
        this.url = url;
        this.mapHeadData = mapHeadData;
        this.looping = looping;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getMapHeadData() {
        return mapHeadData;
    }

    public boolean isLooping() {
        return looping;
    }
}
