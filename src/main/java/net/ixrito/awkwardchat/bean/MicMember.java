/*
 * Same three identity fields as Member plus two flags, connection and connectable, which start
 * false and change only through their setters.
 */
package net.ixrito.awkwardchat.bean;

public class MicMember {
    public String wkzjUserId;
    public String timId;
    public String username;
    /**
     * Private, unlike the identity fields, so they are read and written only through the accessors
     * below.
     */
    private boolean connection;
    private boolean connectable;


    public MicMember(String wkzjUserId, String timId, String username) {
        this.wkzjUserId = wkzjUserId;
        this.timId = timId;
        this.username = username;
        connection = false;
        connectable = false;
    }

    public void setConnection(boolean connection) {
        this.connection = connection;
    }

    public boolean isConnection() {
        return connection;
    }

    public void setConnectable(boolean connectable) {
        this.connectable = connectable;
    }

    public boolean isConnectable() {
        return connectable;
    }
}
