/*
 * Holds one entry's punch data, an avatar key, id, name and two punch strings, plus a selection
 * flag. The flag is separate from that data. The punch values are raw strings that nothing here
 * parses, and every text field is null until it is set.
 */
package com.lannovik.school.domain;

public class PunchInOutInfo
{
    
    /**
     * Starts false explicitly, which is also the boolean default. setSelect changes only this flag
     * and none of the data fields.
     */
    private boolean isSelect = false;
    
    public boolean isSelect()
    {
        return isSelect;
    }

    public void setSelect(boolean isSelect)
    {
        this.isSelect = isSelect;
    }

    private String avatarKey;

    private String id;

    private String is_punch;

    private String is_punchpm;

    private String name;

    public String getAvatarKey()
    {
        return avatarKey;
    }

    public void setAvatarKey(String avatarKey)
    {
        this.avatarKey = avatarKey;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getIs_punch()
    {
        return is_punch;
    }

    public void setIs_punch(String is_punch)
    {
        this.is_punch = is_punch;
    }

    public String getIs_punchpm()
    {
        return is_punchpm;
    }

    public void setIs_punchpm(String is_punchpm)
    {
        this.is_punchpm = is_punchpm;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

}
