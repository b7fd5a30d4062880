// Stand-in for Alibaba Cloud RTC's AliStatusInfo (org.webrtc.alirtcInterface, not on Maven Central).
package org.webrtc.alirtcInterface;

public class AliStatusInfo {
}
