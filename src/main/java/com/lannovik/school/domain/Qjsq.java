/*
 * Holds one leave request: the requester's name, the teacher's name, a remark, start and end dates
 * as millisecond strings, a status and a user key. Only status has a setter, so code holding a
 * request can change its status locally but can only read the other fields.
 */
package com.lannovik.school.domain;

import java.io.Serializable;

/**
 * A leave request; dates are epoch milliseconds as strings, status "agree" once confirmed.
 */
public class Qjsq implements Serializable
{
    private static final long serialVersionUID = 1L;

    private int id;

    private String name;

    private String teacherName;

    private String remark;

    private String startDate;

    private String endDate;

    /**
     * Compared as text; per the class comment it reads "agree" once confirmed, and the setter
     * accepts any string.
     */
    private String status;

    private String userKey;

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getTeacherName()
    {
        return teacherName;
    }

    public String getRemark()
    {
        return remark;
    }

    public String getStartDate()
    {
        return startDate;
    }

    public String getEndDate()
    {
        return endDate;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getUserKey()
    {
        return userKey;
    }
}
