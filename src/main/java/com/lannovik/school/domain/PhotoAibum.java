/*
 * Groups device pictures under one folder name; name and list both have setters, so an album can
 * be built step by step, and PhotoItem is Serializable too, so an album serializes together with
 * its items.
 */
package com.lannovik.school.domain;

import java.io.Serializable;
import java.util.List;

/**
 * A folder of pictures on the device.
 */
public class PhotoAibum implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String name;

    /**
     * Stored as given by setBitList and null until set.
     */
    private List<PhotoItem> bitList;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public List<PhotoItem> getBitList()
    {
        return bitList;
    }

    public void setBitList(List<PhotoItem> bitList)
    {
        this.bitList = bitList;
    }
}
