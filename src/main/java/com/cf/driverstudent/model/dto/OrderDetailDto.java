/*
 * Holds the detail of one order: the user and subject it is for, its number, creation time,
 * payment type, pay status and price, all kept as strings, plus the order's comment as a nested
 * object. There are getters only, so nothing here parses the price or checks the codes.
 */
package com.cf.driverstudent.model.dto;

import java.util.List;

/**
 * One order with its comment (order/getOrderInfo).
 */
public class OrderDetailDto {
    private String userpicpath;
    /** Exam subject, "1" to "4". */
    private String subject;
    private String username;
    private String createtime;
    private String sn;
    /** "1" Alipay, "2" WeChat. */
    private String payType;
    private String payStatus;
    private String price;
    /** Null when the server sends none. */
    private OrderCommentEntity orderComment;

    public String getUserpicpath() {
        return userpicpath;
    }

    public String getSubject() {
        return subject;
    }

    public String getUsername() {
        return username;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getSn() {
        return sn;
    }

    public String getPayType() {
        return payType;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public String getPrice() {
        return price;
    }

    public OrderCommentEntity getOrderComment() {
        return orderComment;
    }

    /**
     * The order's comment, with its score and picture list kept as sent. getOrderComment can
     * return null, so callers check it before reading this object's fields.
     */
    public static class OrderCommentEntity {
        /** Empty when the order has not been commented yet. */
        private String id;
        private String content;
        private String score;
        private List<String> imgs;

        public String getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        public String getScore() {
            return score;
        }

        public List<String> getImgs() {
            return imgs;
        }
    }
}
