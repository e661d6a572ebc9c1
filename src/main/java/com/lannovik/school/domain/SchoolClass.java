/*
 * Read-only pair of a class's numeric id and its name.
 */
package com.lannovik.school.domain;

public class SchoolClass
{
    private int id;

    private String classname;

    public int getId()
    {
        return id;
    }

    public String getClassname()
    {
        return classname;
    }
}
