package com.lannovik.school.activity.album;

/**
 * A photo in a class album: thumbnail and full-size keys.
 */
public class NetPhotoItem
{
    /**
     * id is boxed, unlike NetAlbum's int, so a missing id reads as null. Compare ids with equals.
     */
    private Integer id;

    private String smallKey;

    private String avatarKey;

    public Integer getId()
    {
        return id;
    }

    public String getSmallKey()
    {
        return smallKey;
    }

    public String getAvatarKey()
    {
        return avatarKey;
    }
}
