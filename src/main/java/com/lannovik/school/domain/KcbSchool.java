package com.lannovik.school.domain;

/**
 * A day's timetable: morning and afternoon objectives and content.
 */
public class KcbSchool
{
    private String objective;

    private String objectivePm;

    private String contentAm;

    private String contentPm;

    public String getObjective()
    {
        return objective;
    }

    public void setObjective(String objective)
    {
        this.objective = objective;
    }

    public String getObjectivePm()
    {
        return objectivePm;
    }

    public void setObjectivePm(String objectivePm)
    {
        this.objectivePm = objectivePm;
    }

    public String getContentAm()
    {
        return contentAm;
    }

    public void setContentAm(String contentAm)
    {
        this.contentAm = contentAm;
    }

    public String getContentPm()
    {
        return contentPm;
    }

    public void setContentPm(String contentPm)
    {
        this.contentPm = contentPm;
    }
}
