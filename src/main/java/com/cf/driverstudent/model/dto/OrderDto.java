/*
 * Describes one row of the order list: id, order number, price, the coach's nickname and picture,
 * subject, score, creation time and the pay and comment status, all as strings. There are getters
 * only, so a row is read but never changed here.
 */
package com.cf.driverstudent.model.dto;

/**
 * An order row (order/getOrderList).
 */
public class OrderDto {
    private String id;
    /** Order number handed to the payment dialog. */
    private String sn;
    private String price;
    private String nickname;
    private String userpicpath;
    /** Exam subject, "1" to "4". */
    private String subject;
    private String score;
    private String createtime;
    /**
     * Both status fields are raw codes; this class does not interpret their values.
     */
    private String payStatus;
    private String commentStatus;

    public String getId() {
        return id;
    }

    public String getSn() {
        return sn;
    }

    public String getPrice() {
        return price;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUserpicpath() {
        return userpicpath;
    }

    public String getSubject() {
        return subject;
    }

    public String getScore() {
        return score;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public String getCommentStatus() {
        return commentStatus;
    }
}
