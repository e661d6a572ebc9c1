/*
 * Pairs a praise's display name with its creator, an int that reads 0 until set. Unlike
 * AboutPraise, it is not Serializable.
 */
package com.lannovik.school.domain;

public class Praises
{
    private String praiseName;

    private int creator;

    public String getPraiseName()
    {
        return praiseName;
    }

    public void setPraiseName(String praiseName)
    {
        this.praiseName = praiseName;
    }

    public int getCreator()
    {
        return creator;
    }

    public void setCreator(int creator)
    {
        this.creator = creator;
    }

}
