package com.lannovik.school.domain;

/**
 * One card punch: gmtCreate in epoch milliseconds, cardState "1" in, "2" out.
 */
public class InOutSchool
{
    /**
     * Held as text, so parse it to a long before using it as a time.
     */
    private String gmtCreate;

    private String cardState;

    public String getGmtCreate()
    {
        return gmtCreate;
    }

    public String getCardState()
    {
        return cardState;
    }
}
