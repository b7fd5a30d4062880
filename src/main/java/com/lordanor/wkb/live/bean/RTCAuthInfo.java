/*
 * Holds an RTC authorization reply: a server value and code at the top, and a data block with user
 * id, timestamp, nonce, app id, gslb entries, token, key and a turn username and password pair.
 * Every level implements Serializable, so the whole graph can go through Java serialization; the
 * nested classes are static and hold no reference to an enclosing instance. Fields are public as
 * well as exposed through getters and setters, so either path reads and writes the same state.
 */
package com.lordanor.wkb.live.bean;

import java.io.Serializable;

public class RTCAuthInfo implements Serializable {
    public int server;
    public int code;
    public RTCAuthInfo_Data data;

    public int getCode() {
        return code;
    }

    public RTCAuthInfo_Data getData() {
        return data;
    }

    public int getServer() {
        return server;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(RTCAuthInfo_Data data) {
        this.data = data;
    }

    public void setServer(int server) {
        this.server = server;
    }

    public static class RTCAuthInfo_Data implements Serializable {
        public String userid;
        /**
         * Kept as a long; nothing here sets or checks its unit.
         */
        public long timestamp;
        public String nonce;
        public String appid;
        public RTCAuthInfo_Data_Turn turn;
        /**
         * getGslb and setGslb pass the array itself, so writing through a returned array changes
         * this object.
         */
        public String[] gslb;
        public String token;
        public String key;

        public String getAppid() {
            return appid;
        }

        public String[] getGslb() {
            return gslb;
        }

        public String getKey() {
            return key;
        }

        public String getNonce() {
            return nonce;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getToken() {
            return token;
        }

        public RTCAuthInfo_Data_Turn getTurn() {
            return turn;
        }

        public String getUserid() {
            return userid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public void setGslb(String[] gslb) {
            this.gslb = gslb;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setNonce(String nonce) {
            this.nonce = nonce;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setTurn(RTCAuthInfo_Data_Turn turn) {
            this.turn = turn;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        /**
         * Stores the username and password as plain public strings that are serialized together
         * with the rest of the data.
         */
        public static class RTCAuthInfo_Data_Turn implements Serializable {
            public String username;
            public String password;

            public String getPassword() {
                return password;
            }

            public String getUsername() {
                return username;
            }

            public void setPassword(String password) {
                this.password = password;
            }

            public void setUsername(String username) {
                this.username = username;
            }
        }
    }
}
