/*
 * Holds the settings for opening a video: its url and name, plus autoClose and closeEnable as int
 * flags, where 1 means on. It is built either from a JSON string, with defaults for missing keys
 * and for input that cannot be parsed, or straight from values, as FPStreamMedia.openVideo does.
 * The getters and setters read and change the fields, and toString gives a form used for logging.
 */
package com.obterex.sdk.stream_media.bean;

import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;

import org.json.JSONObject;

public class OpenVideoMethod {


    private String url;
    private int autoClose;
    private int closeEnable;

    private String videoName;


    /**
     * Empty or malformed data falls back to an empty object, so url and videoName become empty
     * strings and both flags become 1; {"url":"a.m3u8"} gives url "a.m3u8", empty videoName,
     * autoClose 1 and closeEnable 1.
     */
    public OpenVideoMethod(String data) {
        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(data)) {
            try {
                jsonObject = new JSONObject(data);
            } catch (Exception e) {
                FunLog.w("[OpenVideoMethod FunJson|toJObject] build jsonObject failed: {0}", data, e);
            }
        }
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        this.url = jsonObject.optString("url");
        this.videoName = jsonObject.optString("videoName");
        this.autoClose = jsonObject.optInt("autoClose", 1);
        this.closeEnable = jsonObject.optInt("closeEnable", 1);
    }


    /**
     * The flags are stored exactly as given; FPStreamMedia passes 1 or 0 and later treats only 1
     * as true.
     */
    public OpenVideoMethod(String url, int isAutoClose, int closeEnable, String videoName) {
        this.url = url;
        this.autoClose = isAutoClose;
        this.closeEnable = closeEnable;
        this.videoName = videoName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getAutoClose() {
        return autoClose;
    }

    public void setAutoClose(int autoClose) {
        this.autoClose = autoClose;
    }

    public int getCloseEnable() {
        return closeEnable;
    }

    public void setCloseEnable(int closeEnable) {
        this.closeEnable = closeEnable;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    @Override
    public String toString() {
        return "OpenVideoMethod{" +
                "url='" + url + '\'' +
                ", autoClose=" + autoClose +
                ", closeEnable=" + closeEnable +
                ", videoName='" + videoName + '\'' +
                '}';
    }
}
