/*
 * Holds one notice: a title, body text, a send date and the sender's name, all strings with a
 * getter and setter each.
 */
package com.lannovik.school.domain;

import java.io.Serializable;

/**
 * A notice; msgDate is epoch milliseconds as a string, name the sender.
 */
public class Tongzhi implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String msgTitle;

    private String msgContent;

    /**
     * Epoch milliseconds as text, the form VeDate.friendly_time and formatDateStr take; a value
     * that is not a whole number would make their Long.parseLong throw.
     */
    private String msgDate;

    private String name;

    public String getMsgTitle()
    {
        return msgTitle;
    }

    public void setMsgTitle(String msgTitle)
    {
        this.msgTitle = msgTitle;
    }

    public String getMsgContent()
    {
        return msgContent;
    }

    public void setMsgContent(String msgContent)
    {
        this.msgContent = msgContent;
    }

    public String getMsgDate()
    {
        return msgDate;
    }

    public void setMsgDate(String msgDate)
    {
        this.msgDate = msgDate;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
