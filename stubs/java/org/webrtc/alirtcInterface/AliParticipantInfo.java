// Stand-in for Alibaba Cloud RTC's AliParticipantInfo (org.webrtc.alirtcInterface, not on Maven Central).
package org.webrtc.alirtcInterface;

public class AliParticipantInfo {
}
