/*
 * Models one comment on a loop post, with sender and recipient details, a quoteId, two user keys
 * and a nested list of LoopComment replies. Because it is Serializable, serializing a Comment also
 * writes that list. Ids are Long and user ids are Integer, all boxed, so every unset field reads
 * as null.
 */
package com.lannovik.school.domain;

import java.io.Serializable;
import java.util.List;

public class Comment implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Long id;

    private Long loopId;

    /**
     * Type, state and datetime are kept as raw strings; nothing here parses or checks them.
     */
    private String commentType;

    /**
     * A boxed Long, so it stays null until set.
     */
    private Long quoteId;

    private Integer sendUserId;

    private String sendUserName;

    private String sendUserKey;

    private Integer acceptUserId;

    private String acceptUserName;

    private String commentMsg;

    private String commentDatetime;

    private String commentState;

    /**
     * Each child is a LoopComment, whose ids and user ids are primitive ints instead of the Long
     * and Integer used here. Copying values between the two needs explicit conversion, and a null
     * here has no int form there.
     */
    private List<LoopComment> loopComments;

    /**
     * Kept separately from sendUserKey, and each has its own getter and setter.
     */
    private String userKey;

    public String getAcceptUserName()
    {
        return acceptUserName;
    }

    public void setAcceptUserName(String acceptUserName)
    {
        this.acceptUserName = acceptUserName;
    }

    public Integer getAcceptUserId()
    {
        return acceptUserId;
    }

    public void setAcceptUserId(Integer acceptUserId)
    {
        this.acceptUserId = acceptUserId;
    }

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

    public String getCommentState()
    {
        return commentState;
    }

    public void setCommentState(String commentState)
    {
        this.commentState = commentState;
    }

    public String getCommentType()
    {
        return commentType;
    }

    public void setCommentType(String commentType)
    {
        this.commentType = commentType;
    }

    public Long getLoopId()
    {
        return loopId;
    }

    public void setLoopId(Long loopId)
    {
        this.loopId = loopId;
    }

    public void setSendUserName(String sendUserName)
    {
        this.sendUserName = sendUserName;
    }

    public List<LoopComment> getLoopComments()
    {
        return loopComments;
    }

    public void setLoopComments(List<LoopComment> loopComments)
    {
        this.loopComments = loopComments;
    }

    public String getUserKey()
    {
        return userKey;
    }

    public void setUserKey(String userKey)
    {
        this.userKey = userKey;
    }

    public Long getQuoteId()
    {
        return quoteId;
    }

    public void setQuoteId(Long quoteId)
    {
        this.quoteId = quoteId;
    }

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public String getSendUserKey()
    {
        return sendUserKey;
    }

    public void setSendUserKey(String sendUserKey)
    {
        this.sendUserKey = sendUserKey;
    }

    public String getSendUserName()
    {
        return sendUserName;
    }

    public void setSendUserId(Integer sendUserId)
    {
        this.sendUserId = sendUserId;
    }

    public Integer getSendUserId()
    {
        return sendUserId;
    }

}
