/*
 * Read-only holder for one day's timetable text: an objective and content for the morning and an
 * objective and content for the afternoon, each exposed only through a getter.
 */
package com.lannovik.school.domain;

/**
 * A day's timetable: morning and afternoon objectives and content.
 */
public class KcbSchool
{
    /**
     * The morning objective; unlike the other three fields it carries no Am or Pm suffix.
     */
    private String objective;

    private String objectivePm;

    private String contentAm;

    private String contentPm;

    public String getObjective()
    {
        return objective;
    }

    public String getObjectivePm()
    {
        return objectivePm;
    }

    public String getContentAm()
    {
        return contentAm;
    }

    public String getContentPm()
    {
        return contentPm;
    }
}
