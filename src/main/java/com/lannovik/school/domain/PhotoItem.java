/*
 * Pairs a device picture's numeric id, fixed at construction, with its file path and a mutable
 * selected flag for the picker.
 */
package com.lannovik.school.domain;

import java.io.Serializable;

/**
 * A picture on the device, selectable in the picker.
 */
public class PhotoItem implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Set only by the constructor; no method here reads it.
     */
    private int id;

    private String photoPath;

    /**
     * False after construction, the default for a boolean field.
     */
    private boolean select;

    public PhotoItem(int id)
    {
        this.id = id;
    }

    public String getPhotoPath()
    {
        return photoPath;
    }

    public void setPhotoPath(String photoPath)
    {
        this.photoPath = photoPath;
    }

    public boolean isSelect()
    {
        return select;
    }

    public void setSelect(boolean select)
    {
        this.select = select;
    }
}
