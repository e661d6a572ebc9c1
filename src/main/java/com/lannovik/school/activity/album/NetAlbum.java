package com.lannovik.school.activity.album;

/**
 * A class album on the server.
 */
public class NetAlbum
{
    /**
     * id is a primitive, so a missing id reads as 0, not null.
     */
    private int id;

    private String fileName;

    public int getId()
    {
        return id;
    }

    public String getFileName()
    {
        return fileName;
    }
}
