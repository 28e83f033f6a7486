package com.easemob.easeui.domain;

import com.cf.driverstudent.model.dto.MsgNumDto;

import java.io.Serializable;

/**
 * The app's user: the signed-in user (kept in preferences by Java serialisation) and the rows of
 * the friend search and friend request lists. Field names are the server's JSON keys.
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    /** Chat login name. */
    public String username;
    public String nickname;
    public String picpath;
    public String bgpicpath;
    /** "2" is a coach. */
    public String group_id;
    /** Id of the user's home city. */
    public String incity;
    /** Id of the bound driving school, "" when none. */
    public String dsid;
    public String city;
    /** "1" male, otherwise female. */
    public String gender;
    /** "0" none, "1" verified, "2" under review, "3" refused. */
    public String attestation;
    public String uid;
    public String msg;
    public String state;
    public String score;
    public String trainTotal;
    public String years;
    /** Counts from customer/getMessageTotal, cached with the user. */
    public MsgNumDto msgNumDto;
    private String phone;
    /** Set from the password field at sign-in, not sent by the server. */
    private String pwd;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getPhone() {
        return phone;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getDsid() {
        return dsid;
    }
}
