// Stand-in for Tencent IM SDK's TIMGroupSettings (com.tencent.imsdk; its native code cannot load on the
// JVM). It picks which group/member fields are fetched; the in-process group chat keeps only ids and
// name cards, so the choice changes nothing.
package com.tencent.imsdk;

public class TIMGroupSettings {
    private Options groupInfoOptions;
    private Options memberInfoOptions;

    public void setGroupInfoOptions(Options options) {
        groupInfoOptions = options;
    }

    public void setMemberInfoOptions(Options options) {
        memberInfoOptions = options;
    }

    public static class Options {
        private long flags;
        private final java.util.List<String> customTags = new java.util.ArrayList<>();

        public void setFlags(long flags) {
            this.flags = flags;
        }

        public void addCustomTag(String tag) {
            customTags.add(tag);
        }
    }
}
