package com.lannovik.school.domain;

import java.io.Serializable;

/**
 * The latest published app version: version, the APK's file key and the release notes.
 */
public class UpVerSionBean implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * A string: compared as text, "1.10" sorts before "1.9", so split it into numbers before
     * comparing versions.
     */
    private String version;

    private String sourceKey;

    private String updates;

    public String getVersion()
    {
        return version;
    }

    public String getSourceKey()
    {
        return sourceKey;
    }

    public String getUpdates()
    {
        return updates;
    }
}
