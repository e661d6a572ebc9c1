/*
 * Read-only holder for one day's meals as text, one string each for the three meals, exposed only
 * through getters.
 */
package com.lannovik.school.domain;

/**
 * A day's menu: breakfast, lunch and supper.
 */
public class MrcdSchool
{
    private String mealBrekker;

    private String mealContent;

    private String mealSupper;

    public String getMealBrekker()
    {
        return mealBrekker;
    }

    public String getMealContent()
    {
        return mealContent;
    }

    public String getMealSupper()
    {
        return mealSupper;
    }
}
