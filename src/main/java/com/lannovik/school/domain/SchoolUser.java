package com.lannovik.school.domain;

import java.io.Serializable;

/**
 * The signed-in user as phoneLogin.json returns it; image is the avatar key.
 */
public class SchoolUser implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String userid;

    private String name;

    private String role;

    private String schoolid;

    private String schoolName;

    private String classid;

    private String className;

    private String im_code;

    private String image;

    public String getUserid()
    {
        return userid;
    }

    public void setUserid(String userid)
    {
        this.userid = userid;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getRole()
    {
        return role;
    }

    public void setRole(String role)
    {
        this.role = role;
    }

    public String getSchoolid()
    {
        return schoolid;
    }

    public void setSchoolid(String schoolid)
    {
        this.schoolid = schoolid;
    }

    public String getSchoolName()
    {
        return schoolName;
    }

    public void setSchoolName(String schoolName)
    {
        this.schoolName = schoolName;
    }

    public String getClassid()
    {
        return classid;
    }

    public void setClassid(String classid)
    {
        this.classid = classid;
    }

    public String getClassName()
    {
        return className;
    }

    public void setClassName(String className)
    {
        this.className = className;
    }

    public String getIm_code()
    {
        return im_code;
    }

    public void setIm_code(String im_code)
    {
        this.im_code = im_code;
    }

    public String getImage()
    {
        return image;
    }

    public void setImage(String image)
    {
        this.image = image;
    }
}
