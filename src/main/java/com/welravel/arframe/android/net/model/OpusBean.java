/*
 * Holds three values that are set together by the only constructor and can be changed afterward
 * through setters; because a constructor is declared, Java supplies no no-argument one.
 */
package com.welravel.arframe.android.net.model;

public class OpusBean {
    public int id;
    public String worksUrl;
    public String ctime;

    public OpusBean(int id, String worksUrl, String ctime) {
        this.id = id;
        this.worksUrl = worksUrl;
        this.ctime = ctime;
    }

    public String getCtime() {
        return ctime;
    }

    public int getId() {
        return id;
    }

    public String getWorksUrl() {
        return worksUrl;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setWorksUrl(String worksUrl) {
        this.worksUrl = worksUrl;
    }

    /**
     * For example, new OpusBean(3, "a.png", "t") gives OpusBean{id=3, worksUrl='a.png',
     * ctime='t'}, and a null string appears as null inside the quotes.
     */
    @Override
    public String toString() {
        return "OpusBean{" +
                "id=" + id +
                ", worksUrl='" + worksUrl + '\'' +
                ", ctime='" + ctime + '\'' +
                '}';
    }
}
