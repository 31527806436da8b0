package com.obterex.sdk.bi;

/**
 * Settings of the BI log agent, given once to {@link FunLogAgent#init}.
 */
public class LogAgentConfig {
    private final String logAgentAppId;
    private final String uploadUrl;
    private final String channelId;
    private final String subChannelId;
    private final String pkgChannel;
    private final int samplingRate;

    /**
     * @param uploadUrl    base url of the tracking server
     * @param samplingRate percentage (0-100) of RUM events that are reported
     */
    public LogAgentConfig(String logAgentAppId, String uploadUrl, String channelId, String subChannelId,
                          String pkgChannel, int samplingRate) {
        this.logAgentAppId = logAgentAppId;
        this.uploadUrl = uploadUrl;
        this.channelId = channelId;
        this.subChannelId = subChannelId;
        this.pkgChannel = pkgChannel;
        this.samplingRate = samplingRate;
    }

    public String getLogAgentAppId() {
        return logAgentAppId;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getSubChannelId() {
        return subChannelId;
    }

    public String getPkgChannel() {
        return pkgChannel;
    }

    public int getSamplingRate() {
        return samplingRate;
    }
}
