package com.lordanor.wkb.offline.entity;

import java.util.List;

/**
 * The "start exam" message sent to the answer devices. Gson writes it as
 * {"action":..., "data":[{"type":..., "count":...}, ...]}: one item per question type with the
 * number of questions of that type.
 */
public class StartExamParams {
    private String action;
    private List<ExamItem> data;

    public void setAction(String action) {
        this.action = action;
    }

    public void setData(List<ExamItem> data) {
        this.data = data;
    }

    public static class ExamItem {
        private String type;
        private int count;

        public void setType(String type) {
            this.type = type;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
