/*
 * Extends QuanMessage with the list of praises attached to the post; the list has a setter, so it
 * can be filled after the post itself is built.
 */
package com.lannovik.school.domain;

import java.util.List;

/**
 * A class-circle post together with its praises.
 */
public class MsgContent extends QuanMessage
{
    private static final long serialVersionUID = 1L;

    private List<Praises> praises;

    public List<Praises> getPraises()
    {
        return praises;
    }

    public void setPraises(List<Praises> praises)
    {
        this.praises = praises;
    }
}
