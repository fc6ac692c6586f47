/*
 * Plain holder for a message board entry: record id, client id and name, content, post time, reply
 * content and a reply color, each with a getter and a setter. It does no parsing and implements no
 * Parcelable support.
 */
package com.calretor.medical.bean;

public class MsgBoardInfo {
    private int RecID;
    private int ClientID;
    private String ClientName;
    private String Content;
    /**
     * PostTime is kept as the raw string it was given, with no date parsing.
     */
    private String PostTime;
    private String ReplyContent;
    /**
     * ReplyColor is a string stored exactly as set; nothing here checks its format.
     */
    private String ReplyColor;

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public int getRecID() {
        return RecID;
    }

    public void setRecID(int recID) {
        RecID = recID;
    }

    public int getClientID() {
        return ClientID;
    }

    public void setClientID(int clientID) {
        ClientID = clientID;
    }

    public String getClientName() {
        return ClientName;
    }

    public void setClientName(String clientName) {
        ClientName = clientName;
    }

    public String getPostTime() {
        return PostTime;
    }

    public void setPostTime(String postTime) {
        PostTime = postTime;
    }

    public String getReplyContent() {
        return ReplyContent;
    }

    public void setReplyContent(String replyContent) {
        ReplyContent = replyContent;
    }


    public String getReplyColor() {
        return ReplyColor;
    }

    public void setReplyColor(String replyColor) {
        ReplyColor = replyColor;
    }
}
