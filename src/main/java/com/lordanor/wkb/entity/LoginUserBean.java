/*
 * Holds the logged-in user's account, school, membership and device data as plain fields with
 * getters and setters. The setters for login state, password, school id, token, user id, name,
 * title and type return this so calls can chain, as in new
 * LoginUserBean().setUserid(7).setToken(t).setLogin(true); the other setters return void.
 * getEndtime and getUseravatar turn null into an empty string, and every other getter returns the
 * field as stored.
 */
package com.lordanor.wkb.entity;

import java.util.List;

public class LoginUserBean {
    /**
     * Read through isLogin and written through setLogin; false until set.
     */
    private boolean isLogin;
    private String cardid;
    private String domain;
    private String endtime;
    private int errortype;
    private String liveaccess;
    private String other;
    private int platform;
    private String schcode;
    private String schid;
    private String schname;
    /**
     * A primitive, so it reads 0 when never set, unlike hbUserId, which can be null.
     */
    private int userid;
    private String username;
    private String usertitle;
    private String usertype;
    private int vip;
    private String password;
    private String vvPassword;
    private String token;
    private int videonum;
    /**
     * getClientname and setClientname pass the list reference itself, so edits made through either
     * side show up in this bean.
     */
    private List<String> clientname;
    private float balance;// 余额
    private int clientnum;// 设备数量
    private String useravatar;// 用户头像
    /**
     * Boxed, so getHbUserId can return null; unboxing that into an int throws
     * NullPointerException.
     */
    private Integer hbUserId;
    private String vvUsertitle;

    public float getBalance() {
        return balance;
    }

    public String getCardid() {
        return cardid;
    }

    public List<String> getClientname() {
        return clientname;
    }

    public int getClientnum() {
        return clientnum;
    }

    public String getDomain() {
        return domain;
    }

    public String getEndtime() {
        // Never returns null: an unset or null end time comes back as "".
        return endtime == null ? "" : endtime;
    }

    public int getErrortype() {
        return errortype;
    }

    public Integer getHbUserId() {
        return hbUserId;
    }

    public String getLiveaccess() {
        return liveaccess;
    }

    public String getOther() {
        return other;
    }

    public String getPassword() {
        return password;
    }

    public int getPlatform() {
        return platform;
    }

    public String getSchcode() {
        return schcode;
    }

    public String getSchid() {
        return schid;
    }

    public String getSchname() {
        return schname;
    }

    public String getToken() {
        return token;
    }

    public String getUseravatar() {
        // Same null-to-empty rule as getEndtime, applied to the avatar.
        return useravatar == null ? "" : useravatar;
    }

    public int getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getUsertitle() {
        return usertitle;
    }

    public String getUsertype() {
        return usertype;
    }

    public int getVideonum() {
        return videonum;
    }

    public int getVip() {
        return vip;
    }

    public String getVvPassword() {
        return vvPassword;
    }

    public String getVvUsertitle() {
        return vvUsertitle;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public void setCardid(String cardid) {
        this.cardid = cardid;
    }

    public void setClientname(List<String> clientname) {
        this.clientname = clientname;
    }

    public void setClientnum(int clientnum) {
        this.clientnum = clientnum;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public void setErrortype(int errortype) {
        this.errortype = errortype;
    }

    public void setHbUserId(Integer hbUserId) {
        this.hbUserId = hbUserId;
    }

    public void setLiveaccess(String liveaccess) {
        this.liveaccess = liveaccess;
    }

    /**
     * Returns this, so it can start or end a chain of the other chaining setters.
     */
    public LoginUserBean setLogin(boolean login) {
        isLogin = login;

        return this;
    }

    public void setOther(String other) {
        this.other = other;
    }

    /**
     * Stores the password string exactly as given; this bean does no encoding.
     */
    public LoginUserBean setPassword(String password) {
        this.password = password;

        return this;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setSchcode(String schcode) {
        this.schcode = schcode;
    }

    public LoginUserBean setSchid(String schid) {
        this.schid = schid;

        return this;
    }

    public void setSchname(String schname) {
        this.schname = schname;
    }

    public LoginUserBean setToken(String token) {
        this.token = token;

        return this;
    }

    public void setUseravatar(String useravatar) {
        this.useravatar = useravatar;
    }

    public LoginUserBean setUserid(int userid) {
        this.userid = userid;

        return this;
    }

    public LoginUserBean setUsername(String username) {
        this.username = username;

        return this;
    }

    public LoginUserBean setUsertitle(String usertitle) {
        this.usertitle = usertitle;

        return this;
    }

    public LoginUserBean setUsertype(String usertype) {
        this.usertype = usertype;

        return this;
    }

    /**
     * Returns void, unlike setUserid and setToken, so it cannot sit inside a chain.
     */
    public void setVideonum(int videonum) {
        this.videonum = videonum;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public void setVvPassword(String vvPassword) {
        this.vvPassword = vvPassword;
    }

    public void setVvUsertitle(String vvUsertitle) {
        this.vvUsertitle = vvUsertitle;
    }
}
