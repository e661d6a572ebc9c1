/*
 * Holds five unread counts, one for each category named by its field, and each int stays 0 until
 * set. The setters can assign without this. because their parameter names differ in case from the
 * fields, for example cOMMENT versus COMMENT.
 */
package com.lannovik.school.domain;

public class UnRead
{
    private int COMMENT;

    private int LEAVE;

    private int NOTICE;

    private int PRAISE;

    private int REGARDING;

    public int getCOMMENT()
    {
        return COMMENT;
    }

    public void setCOMMENT(int cOMMENT)
    {
        COMMENT = cOMMENT;
    }

    public int getLEAVE()
    {
        return LEAVE;
    }

    public void setLEAVE(int lEAVE)
    {
        LEAVE = lEAVE;
    }

    public int getNOTICE()
    {
        return NOTICE;
    }

    public void setNOTICE(int nOTICE)
    {
        NOTICE = nOTICE;
    }

    public int getPRAISE()
    {
        return PRAISE;
    }

    public void setPRAISE(int pRAISE)
    {
        PRAISE = pRAISE;
    }

    public int getREGARDING()
    {
        return REGARDING;
    }

    public void setREGARDING(int rEGARDING)
    {
        REGARDING = rEGARDING;
    }

}
