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

    public void setMealBrekker(String mealBrekker)
    {
        this.mealBrekker = mealBrekker;
    }

    public String getMealContent()
    {
        return mealContent;
    }

    public void setMealContent(String mealContent)
    {
        this.mealContent = mealContent;
    }

    public String getMealSupper()
    {
        return mealSupper;
    }

    public void setMealSupper(String mealSupper)
    {
        this.mealSupper = mealSupper;
    }
}
