/*
 * Holds the signed-in user's identity: ids and names for the user, school and class, a role, an
 * im_code and an avatar key. Every field is a string with a getter only, and Serializable lets the
 * whole object be stored or passed as one.
 */
package com.lannovik.school.domain;

import java.io.Serializable;

/**
 * The signed-in user as phoneLogin.json returns it; image is the avatar key.
 */
public class SchoolUser implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The user id as text, not a number, unlike the int ids of the other records.
     */
    private String userid;

    private String name;

    private String role;

    private String schoolid;

    private String schoolName;

    private String classid;

    private String className;

    /**
     * The getter keeps the underscore, as getIm_code.
     */
    private String im_code;

    private String image;

    public String getUserid()
    {
        return userid;
    }

    public String getName()
    {
        return name;
    }

    public String getRole()
    {
        return role;
    }

    public String getSchoolid()
    {
        return schoolid;
    }

    public String getSchoolName()
    {
        return schoolName;
    }

    public String getClassid()
    {
        return classid;
    }

    public String getClassName()
    {
        return className;
    }

    public String getIm_code()
    {
        return im_code;
    }

    public String getImage()
    {
        return image;
    }
}
