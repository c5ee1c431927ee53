/*
 * A record of one reply to a sent entry, filled through its setters with the date, the replier and
 * the text.
 */
package com.alridex.veda.model;

/** The school's reply to an entry the user sent. */
public class Reply {
    private String replyAddedDate, replyBy, replyMessage;

    public void setReplyAddedDate(String replyAddedDate) {
        this.replyAddedDate = replyAddedDate;
    }

    public void setReplyBy(String replyBy) {
        this.replyBy = replyBy;
    }

    public void setReplyMessage(String replyMessage) {
        this.replyMessage = replyMessage;
    }
}
