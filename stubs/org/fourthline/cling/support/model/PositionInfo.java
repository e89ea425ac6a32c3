// Stand-in for Cling (org.fourthline.cling) PositionInfo: the answer of AVTransport GetPositionInfo.
package org.fourthline.cling.support.model;

/**
 * Only toString shows these; Cling's PositionInfo has getters like getRelTime.
 */
public class PositionInfo {

    private final String trackDuration;
    private final String relTime;
    private final String trackURI;

    public PositionInfo(String trackDuration, String relTime, String trackURI) {
        this.trackDuration = trackDuration;
        this.relTime = relTime;
        this.trackURI = trackURI;
    }

    @Override
    public String toString() {
        return "PositionInfo(duration=" + trackDuration + ", relTime=" + relTime + ", uri=" + trackURI + ")";
    }
}
