/*
 * Holds two string keys for one uploaded picture, a thumbnail and a full-size one, with getters
 * only; Serializable lets the pair be stored or passed as one object.
 */
package com.lannovik.school.domain;

import java.io.Serializable;

/**
 * An uploaded picture's thumbnail and full-size keys.
 */
public class HttpImage implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String smallImg;

    private String largeImg;

    public String getSmallImg()
    {
        return smallImg;
    }

    public String getLargeImg()
    {
        return largeImg;
    }
}
