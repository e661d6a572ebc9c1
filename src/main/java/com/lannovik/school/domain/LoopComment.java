/*
 * Holds one reply inside a Comment's loopComments list. It has the same fields as Comment, except
 * for the two user keys and the nested list. Ids are primitive ints, so unset ones read as 0
 * instead of null, and a Long id beyond int range cannot be stored here. toString lists ten fields
 * by name for logging.
 */
package com.lannovik.school.domain;

import java.io.Serializable;

public class LoopComment implements Serializable
{

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to 0, which can't be told apart from a real id of 0.
     */
    private int id;

    private int loopId;

    private String commentType;

    /**
     * Also 0 until it is set, the same as the other int ids.
     */
    private int quoteId;

    private int sendUserId;

    private String sendUserName;

    private int acceptUserId;

    private String acceptUserName;

    private String commentMsg;

    private String commentDatetime;

    private String commentState;

    public int getAcceptUserId()
    {
        return acceptUserId;
    }

    public void setAcceptUserId(int acceptUserId)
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

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public int getLoopId()
    {
        return loopId;
    }

    public void setLoopId(int loopId)
    {
        this.loopId = loopId;
    }

    public int getQuoteId()
    {
        return quoteId;
    }

    public void setQuoteId(int quoteId)
    {
        this.quoteId = quoteId;
    }

    public int getSendUserId()
    {
        return sendUserId;
    }

    public void setSendUserId(int sendUserId)
    {
        this.sendUserId = sendUserId;
    }

    public String getSendUserName()
    {
        return sendUserName;
    }

    public void setSendUserName(String sendUserName)
    {
        this.sendUserName = sendUserName;
    }

    public String getAcceptUserName()
    {
        return acceptUserName;
    }

    public void setAcceptUserName(String acceptUserName)
    {
        this.acceptUserName = acceptUserName;
    }

    /**
     * Builds the text by concatenation, so a null text field shows as the word null. A fresh
     * object's output begins "LoopComment [acceptUserId=0, commentDatetime=null".
     */
    @Override
    public String toString()
    {
        return "LoopComment [acceptUserId="
               + acceptUserId
               + ", commentDatetime="
               + commentDatetime
               + ", commentMsg="
               + commentMsg
               + ", commentState="
               + commentState
               + ", commentType="
               + commentType
               + ", id="
               + id
               + ", loopId="
               + loopId
               + ", quoteId="
               + quoteId
               + ", sendUserId="
               + sendUserId
               + ", sendUserName="
               + sendUserName
               + "]";
    }

}
