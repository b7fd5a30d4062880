// Stand-in for Alibaba Cloud RTC's AliSubscriberInfo (org.webrtc.alirtcInterface, not on Maven Central).
package org.webrtc.alirtcInterface;

public class AliSubscriberInfo {
}
