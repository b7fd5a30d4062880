// Stand-in for Tencent IM SDK's TIMGroupSettings (com.tencent.imsdk; its native code cannot load on the
// JVM). It picks which group/member fields are fetched; the in-process group chat keeps only ids, so
// the choice changes nothing.
package com.tencent.imsdk;

public class TIMGroupSettings {

    public void setGroupInfoOptions(Options options) {
    }

    public void setMemberInfoOptions(Options options) {
    }

    public static class Options {

        public void setFlags(long flags) {
        }

        public void addCustomTag(String tag) {
        }
    }
}
