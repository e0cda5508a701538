/*
 * Plain value object for one message-board entry and its reply: poster id and name, record id,
 * post time, content, reply text and reply color. It does not extend LitePalSupport, so it holds
 * data in memory only, and PostTime and ReplyColor are kept as strings exactly as given, with no
 * parsing or checks.
 */
package com.bridatec.album.hdata;

public class MsgBoardhInfo {
    private int ClientID;
    private String ClientName;
    private int RecID;
    private String PostTime;
    private String Content;
    private String ReplyColor;
    private String ReplyContent;

    public int getClientID() {return ClientID;}

    public String getClientName() {return ClientName;}

    public String getContent() {return Content;}

    public String getPostTime() {return PostTime;}

    public int getRecID() {return RecID;}

    public String getReplyColor() {return ReplyColor;}

    public String getReplyContent() {return ReplyContent;}

    public void setClientID(int clientID) {ClientID = clientID;}

    public void setClientName(String clientName) {ClientName = clientName;}

    public void setContent(String content) {Content = content;}

    public void setPostTime(String postTime) {PostTime = postTime;}

    public void setRecID(int recID) {RecID = recID;}

    public void setReplyColor(String replyColor) {ReplyColor = replyColor;}

    public void setReplyContent(String replyContent) {ReplyContent = replyContent;}
}
