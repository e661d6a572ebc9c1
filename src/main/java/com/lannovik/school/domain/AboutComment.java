/*
 * Carries one comment together with its author's display data and the loop post it belongs to.
 * That post is held twice, as the QuanMessage object and as loopId. The class is Serializable, and
 * every field is a reference type that stays null until it is set.
 */
package com.lannovik.school.domain;

import java.io.Serializable;

public class AboutComment implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String commentDatetime;

    private String commentMsg;

    private String commentName;

    /**
     * A boxed Long, so an unset value is null, and unboxing it throws NullPointerException.
     */
    private Long commentid;

    /**
     * An Integer here, while AboutPraise keeps its userId as a Long, so moving ids between the two
     * needs a conversion.
     */
    private Integer userId;

    private String avatarLarge;

    /**
     * Holds the whole post, so serializing a comment also writes the referenced QuanMessage.
     */
    private QuanMessage infantLoop;

    private Long loopId;

    public String getCommentDatetime()
    {
        return commentDatetime;
    }

    public void setCommentDatetime(String commentDatetime)
    {
        this.commentDatetime = commentDatetime;
    }

    public String getCommentMsg()
    {
        return commentMsg;
    }

    public void setCommentMsg(String commentMsg)
    {
        this.commentMsg = commentMsg;
    }

    public String getCommentName()
    {
        return commentName;
    }

    public void setCommentName(String commentName)
    {
        this.commentName = commentName;
    }

    public Long getLoopId()
    {
        return loopId;
    }

    public void setLoopId(Long loopId)
    {
        this.loopId = loopId;
    }

    public String getAvatarLarge()
    {
        return avatarLarge;
    }

    public void setAvatarLarge(String avatarLarge)
    {
        this.avatarLarge = avatarLarge;
    }

    public QuanMessage getInfantLoop()
    {
        return infantLoop;
    }

    public void setInfantLoop(QuanMessage infantLoop)
    {
        this.infantLoop = infantLoop;
    }

    public Long getCommentid()
    {
        return commentid;
    }

    public void setCommentid(Long commentid)
    {
        this.commentid = commentid;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }
}
