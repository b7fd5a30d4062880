/*
 * Binds a lesson plan's download button, progress container and success view to the shared
 * DownloadHolder states, finding the progress view inside the container by lesson_progress_bar.
 */
package com.lordanor.wkb.resources.adapter;

import android.view.View;

import com.lordanor.wkb.R;
import com.lordanor.wkb.db.bean.LessonPlan;
import com.timqi.sectorprogressview.SectorProgress;

public class LessonPlanHolder extends DownloadHolder {

    private LessonPlan lessonPlan;

    public LessonPlanHolder(View download, View progress, View success, LessonPlan lessonPlan) {
        this.downloadButton = download;
        this.progressContainer = progress;
        this.successView = success;
        this.lessonPlan = lessonPlan;
        this.progressView = (SectorProgress) this.progressContainer.findViewById(R.id.lesson_progress_bar);
    }

    public LessonPlan getLessonPlan() {
        return lessonPlan;
    }

    public void setProgress(int progress) {
        // Passes the value to setSectorCount, not to the percentage setter that updateProgress
        // uses.
        this.progressView.setSectorCount(progress);
    }
}
