// Stand-in for Tencent IM SDK's TIMUserProfile (com.tencent.imsdk; its native code cannot load on the JVM).
package com.tencent.imsdk;

public class TIMUserProfile {
    private final String identifier;

    TIMUserProfile(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    /** The service keeps no profiles, so a user's nickname is its id. */
    public String getNickName() {
        return identifier;
    }
}
