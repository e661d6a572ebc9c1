package com.lannovik.school.activity.album;

/**
 * A photo in a class album: thumbnail and full-size keys.
 */
public class NetPhotoItem
{
    private Integer id;

    private String smallKey;

    private String avatarKey;

    public Integer getId()
    {
        return id;
    }

    public void setId(Integer id)
    {
        this.id = id;
    }

    public String getSmallKey()
    {
        return smallKey;
    }

    public void setSmallKey(String smallKey)
    {
        this.smallKey = smallKey;
    }

    public String getAvatarKey()
    {
        return avatarKey;
    }

    public void setAvatarKey(String avatarKey)
    {
        this.avatarKey = avatarKey;
    }
}
