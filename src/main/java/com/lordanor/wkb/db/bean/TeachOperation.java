/*
 * Records an operation: an owner id, a url string, a params string and a creation-time string,
 * keyed by a Long id. All fields stay null until set through a constructor or setter.
 */
package com.lordanor.wkb.db.bean;

public class TeachOperation {
    private Long id;

    private Integer ownerid;

    private String url;

    private String params;

    private String createtime;

    /**
     * Creates an empty record. The one-argument form sets only id, and the five-argument form sets
     * every field in declaration order.
     */
    public TeachOperation() {
    }

    public TeachOperation(Long id) {
        this.id = id;
    }

    public TeachOperation(Long id, Integer ownerid, String url, String params, String createtime) {
        this.id = id;
        this.ownerid = ownerid;
        this.url = url;
        this.params = params;
        this.createtime = createtime;
    }

    public String getCreatetime() {
        return createtime;
    }

    public Long getId() {
        return id;
    }

    public Integer getOwnerid() {
        return ownerid;
    }

    public String getParams() {
        return params;
    }

    public String getUrl() {
        return url;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setOwnerid(Integer ownerid) {
        this.ownerid = ownerid;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
