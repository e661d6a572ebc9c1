/*
 * Serializable holder for four string fields exposed through plain accessors; the fixed
 * serialVersionUID of 1 lets stored instances load again as long as the field layout stays
 * compatible.
 */
package com.lannovik.school.domain;

import java.io.Serializable;

/**
 * A shared web article: link, title, picture URL and summary text.
 */
public class Article implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String url;

    private String title;

    private String img;

    private String thumbnail;

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getImg()
    {
        return img;
    }

    public String getThumbnail()
    {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail)
    {
        this.thumbnail = thumbnail;
    }
}
