/*
 * Describes one song or story: a numeric id, name, audio key, play time, image key and full image
 * URL, plus a type and an updateTime that mark local play history. Every field except imgeUrl has
 * a setter, so code can fill a record field by field; imgeUrl can only be read.
 */
package com.lannovik.school.domain;

import java.io.Serializable;

/**
 * A song or story; playKey is the audio file key, songImg the image key, imgeUrl the full image URL.
 * type and updateTime mark local play history.
 */
public class Song implements Serializable
{
    private static final long serialVersionUID = 1L;

    private int id;

    private String songName;

    private String playKey;

    /**
     * Kept as text rather than a number.
     */
    private String playTime;

    private String songImg;

    /**
     * The only field with a getter but no setter.
     */
    private String imgeUrl;

    private int type;

    /**
     * Zero until set; together with type it marks local play history, per the class comment.
     */
    private long updateTime;

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getSongName()
    {
        return songName;
    }

    public void setSongName(String songName)
    {
        this.songName = songName;
    }

    public String getPlayKey()
    {
        return playKey;
    }

    public void setPlayKey(String playKey)
    {
        this.playKey = playKey;
    }

    public String getPlayTime()
    {
        return playTime;
    }

    public void setPlayTime(String playTime)
    {
        this.playTime = playTime;
    }

    public String getSongImg()
    {
        return songImg;
    }

    public void setSongImg(String songImg)
    {
        this.songImg = songImg;
    }

    public String getImgeUrl()
    {
        return imgeUrl;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public long getUpdateTime()
    {
        return updateTime;
    }

    public void setUpdateTime(long updateTime)
    {
        this.updateTime = updateTime;
    }
}
