/*
 * Represents one loop post: sender, time, text, type, engagement counters, images, an article and
 * its comments. It is Serializable and carries its Comment list, so serializing a post also writes
 * those comments and their LoopComment replies. The counters and the praise flag are boxed, so
 * they read null until set. Images are held in two forms, a String array in locImgs and a list of
 * HttpImage in imgs, with fileIsLoc as a separate flag, and nothing here keeps these in step.
 */
package com.lannovik.school.domain;

import java.io.Serializable;
import java.util.List;

public class QuanMessage implements Serializable
{
    
    private static final long serialVersionUID = 1L;

    private Long id;

    private Integer userId;

    private String sendName;

    private String sendDatetime;

    private String msgContent;

    private String loopType;

    private Integer collectionCount;
    
    /**
     * Primitive, so it defaults to false, unlike the boxed fields around it.
     */
    private boolean fileIsLoc;
    
    /**
     * The getter and setter pass the same array through, so an element changed through either one
     * changes this post.
     */
    private String[] locImgs;

    private Integer commentCount;

    private Integer praiseCount;

    private Integer shareCount;

    /**
     * A boxed Boolean, so a null value throws NullPointerException when unboxed in a condition;
     * check it for null first.
     */
    private Boolean is_praise;

    private String userKey;

    private List<HttpImage> imgs;

    /**
     * Article and HttpImage must themselves be serializable for a post that holds them to
     * serialize.
     */
    private Article article;
    
    private List<Comment> comments;
    
    
    
    public Article getArticle()
    {
        return article;
    }

    public void setArticle(Article article)
    {
        this.article = article;
    }

    public String getSendName()
    {
        return sendName;
    }

    public void setSendName(String sendName)
    {
        this.sendName = sendName;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    public String getSendDatetime()
    {
        return sendDatetime;
    }

    public void setSendDatetime(String sendDatetime)
    {
        this.sendDatetime = sendDatetime;
    }

    public String getMsgContent()
    {
        return msgContent;
    }

    public void setMsgContent(String msgContent)
    {
        this.msgContent = msgContent;
    }

    public String getLoopType()
    {
        return loopType;
    }

    public void setLoopType(String loopType)
    {
        this.loopType = loopType;
    }

    public Integer getCollectionCount()
    {
        return collectionCount;
    }

    public void setCollectionCount(Integer collectionCount)
    {
        this.collectionCount = collectionCount;
    }

    public Integer getCommentCount()
    {
        return commentCount;
    }

    public void setCommentCount(Integer commentCount)
    {
        this.commentCount = commentCount;
    }

    public Integer getPraiseCount()
    {
        return praiseCount;
    }

    public void setPraiseCount(Integer praiseCount)
    {
        this.praiseCount = praiseCount;
    }

    public Integer getShareCount()
    {
        return shareCount;
    }

    public void setShareCount(Integer shareCount)
    {
        this.shareCount = shareCount;
    }

    public Boolean getIs_praise()
    {
        return is_praise;
    }

    public void setIs_praise(Boolean is_praise)
    {
        this.is_praise = is_praise;
    }

    public List<HttpImage> getImgs()
    {
        return imgs;
    }

    public void setImgs(List<HttpImage> imgs)
    {
        this.imgs = imgs;
    }

    /**
     * A static accessor that only returns the constant 1L.
     */
    public static long getSerialversionuid()
    {
        return serialVersionUID;
    }

    public boolean isFileIsLoc()
    {
        return fileIsLoc;
    }

    public void setFileIsLoc(boolean fileIsLoc)
    {
        this.fileIsLoc = fileIsLoc;
    }

    public String[] getLocImgs()
    {
        return locImgs;
    }

    public void setLocImgs(String[] locImgs)
    {
        this.locImgs = locImgs;
    }

    public String getUserKey()
    {
        return userKey;
    }

    public void setUserKey(String userKey)
    {
        this.userKey = userKey;
    }

    public List<Comment> getComments()
    {
        return comments;
    }

    public void setComments(List<Comment> comments)
    {
        this.comments = comments;
    }

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

}
