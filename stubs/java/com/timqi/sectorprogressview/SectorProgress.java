// Stand-in for the sector-progress interface of SectorProgressView (com.timqi.sectorprogressview,
// a customised fork; not on Maven Central): a circle split into sectors, one per task, each filled
// by its own percentage.
package com.timqi.sectorprogressview;

public interface SectorProgress {
    void setSectorCount(int sectors);

    void setSectorProgress(int sectorIndex, float percent);
}
