/*
 * Describes one praise on a loop post: who gave it, when, their avatar, and the post as both an id
 * and a QuanMessage object. It is Serializable, and all fields are references that stay null until
 * set.
 */
package com.lannovik.school.domain;

import java.io.Serializable;

public class AboutPraise implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Long loopId;

    private String praiseDatetime;

    private String praiseName;

    private String avatarLarge;

    /**
     * A Long here, where AboutComment uses an Integer for its userId, so values copied between the
     * two need conversion.
     */
    private Long userId;
    
    /**
     * Serializing a praise also writes this post object.
     */
    private QuanMessage infantLoop;

    public Long getLoopId()
    {
        return loopId;
    }

    public void setLoopId(Long loopId)
    {
        this.loopId = loopId;
    }

    public String getPraiseDatetime()
    {
        return praiseDatetime;
    }

    public void setPraiseDatetime(String praiseDatetime)
    {
        this.praiseDatetime = praiseDatetime;
    }

    public String getPraiseName()
    {
        return praiseName;
    }

    public void setPraiseName(String praiseName)
    {
        this.praiseName = praiseName;
    }

    public String getAvatarLarge()
    {
        return avatarLarge;
    }

    public void setAvatarLarge(String avatarLarge)
    {
        this.avatarLarge = avatarLarge;
    }

    public Long getUserId()
    {
        return userId;
    }

    public void setUserId(Long userId)
    {
        this.userId = userId;
    }

    public QuanMessage getInfantLoop()
    {
        return infantLoop;
    }

    public void setInfantLoop(QuanMessage infantLoop)
    {
        this.infantLoop = infantLoop;
    }
}
