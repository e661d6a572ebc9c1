/*
 * Holds one contact, either a teacher or a child's parent, with the fields a contact list needs:
 * ids, name and nick, avatar key, messaging code, phone, address, birthday, school and sex. header
 * and role are filled in on the client through their setters, while nick and personname have
 * getters only. toString returns the name, so a widget that renders objects through toString shows
 * the contact's name.
 */
package com.lannovik.school.domain;

import java.io.Serializable;

/**
 * A contact: a teacher or a child's parent (personname: the parent's name); header (section letter) and
 * role are set on the client.
 */
public class User implements Serializable
{
    private static final long serialVersionUID = 1L;

    private int id;

    private String name;

    private String nick;

    /**
     * The section letter the contact is listed under; set on the client, per the class comment.
     */
    private String header;

    private String role;

    private String im_code;

    private String avatarKey;

    private String address;

    private String birthday;

    private String phone;

    private String schoolId;

    private String sex;

    /**
     * The parent's name when the contact is a parent; it has no setter.
     */
    private String personname;

    /**
     * Returns only the name, which is null if it was never set.
     */
    @Override
    public String toString()
    {
        return name;
    }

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

    public String getNick()
    {
        return nick;
    }

    public String getHeader()
    {
        return header;
    }

    public void setHeader(String header)
    {
        this.header = header;
    }

    public String getRole()
    {
        return role;
    }

    public void setRole(String role)
    {
        this.role = role;
    }

    public String getIm_code()
    {
        return im_code;
    }

    public void setIm_code(String im_code)
    {
        this.im_code = im_code;
    }

    public String getAvatarKey()
    {
        return avatarKey;
    }

    public void setAvatarKey(String avatarKey)
    {
        this.avatarKey = avatarKey;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public String getBirthday()
    {
        return birthday;
    }

    public void setBirthday(String birthday)
    {
        this.birthday = birthday;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public String getSchoolId()
    {
        return schoolId;
    }

    public void setSchoolId(String schoolId)
    {
        this.schoolId = schoolId;
    }

    public String getSex()
    {
        return sex;
    }

    public void setSex(String sex)
    {
        this.sex = sex;
    }

    public String getPersonname()
    {
        return personname;
    }
}
