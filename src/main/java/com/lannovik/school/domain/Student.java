/*
 * Holds one child's record: a numeric id, name, phone, address, sex, and the linked parent's id
 * and name. Every field has a getter and a setter, so the object can be built or edited field by
 * field, and Serializable lets it be stored or passed as one.
 */
package com.lannovik.school.domain;

import java.io.Serializable;

/**
 * A child; personname is the parent's name, sex "F" or "M".
 */
public class Student implements Serializable
{
    private static final long serialVersionUID = 1L;

    private int id;

    private String name;

    private String phone;

    private String address;

    /**
     * "F" or "M" per the class comment; the setter stores any string without checking it.
     */
    private String sex;

    /**
     * Id of the parent named by personname, kept as text while id is an int.
     */
    private String personid;

    private String personname;

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public String getSex()
    {
        return sex;
    }

    public void setSex(String sex)
    {
        this.sex = sex;
    }

    public String getPersonid()
    {
        return personid;
    }

    public void setPersonid(String personid)
    {
        this.personid = personid;
    }

    public String getPersonname()
    {
        return personname;
    }

    public void setPersonname(String personname)
    {
        this.personname = personname;
    }
}
