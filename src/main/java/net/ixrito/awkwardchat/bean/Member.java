/*
 * Holds one user's wkzjUserId, timId and username in public fields set by the constructor.
 */
package net.ixrito.awkwardchat.bean;

public class Member{
    public String wkzjUserId;
    public String timId;
    public String username;

    public Member(String wkzjUserId, String timId, String username) {
        this.wkzjUserId = wkzjUserId;
        this.timId = timId;
        this.username = username;
    }
}
