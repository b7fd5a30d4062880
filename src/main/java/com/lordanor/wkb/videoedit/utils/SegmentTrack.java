/*
 * Keeps a sorted list of marks on a 0–1 track between sentinel cut points at 0 and 1; type 1 marks
 * are cut points and type 2 marks are ranges. addPoint inserts cut points, selectRangeAt selects
 * the gap between two neighbouring cut points, and addSelectedRange turns that selection into a
 * range mark, so a selection must come first. getPoints and getRangePoints read marks back, with
 * touching ranges merged, and removeNearest drops the latest mark.
 */
package com.lordanor.wkb.videoedit.utils;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

public class SegmentTrack {
    // Marks on a normalized track: type 1 marks are cut points, type 2 marks are ranges.

    private List<TimeMark> marks;
    private float scale;
    private float minGap;
    /**
     * Index of the cut point starting the selected gap, or -1 when nothing is selected.
     */
    private int selectedIndex;

    public SegmentTrack(float scale, float minGap) {
        this.scale = scale;
        this.minGap = minGap;
        marks = new ArrayList<>();
        // Sentinel ids MIN_VALUE and MAX_VALUE let removeNearest skip the track ends.
        marks.add(new TimeMark(Integer.MIN_VALUE, 1, 0f));
        marks.add(new TimeMark(Integer.MAX_VALUE, 1, 1f));
        selectedIndex = -1;
    }

    private void clearSelection() {
        selectedIndex = -1;
    }

    public boolean addSelectedRange() {
        float[] range = getSelectedRange();
        if (range == null) {
            return false;
        }
        clearSelection();
        // Id is the mark count excluding both sentinels, so ids grow with each addition.
        int id = marks.size() - 2;
        marks.add(new TimeMark(id, 2, range[0], range[1]));
        Collections.sort(marks, new Comparator<TimeMark>() {
            @Override
            public int compare(TimeMark lhs, TimeMark rhs) {
                if (lhs.getStart() >= rhs.getStart()) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
        return true;
    }

    /**
     * Rejects a point within minGap of any cut point, ends included: with scale 1000 and minGap
     * 20, 0.01 lies 10 units from the start and is refused.
     */
    public boolean addPoint(float point) {
        for (TimeMark m : marks) {
            if (m.getType() == 1) {
                float left = Math.abs(point - m.getValue());
                if (left * scale < minGap) {
                    // point is too close to mark
                    return false;
                }
            }
        }

        if (isInsideRange(point)) {
            // point is inside range
            return false;
        }

        int id = marks.size() - 2;
        marks.add(new TimeMark(id, 1, point));
        clearSelection();
        // Range marks carry value 10, above the 0–1 track, so sorting by value places them after
        // the cut points; ties fall back to start.
        Collections.sort(marks, new Comparator<TimeMark>() {
            @Override
            public int compare(TimeMark lhs, TimeMark rhs) {
                int c = Float.compare(lhs.getValue(), rhs.getValue());
                if (c != 0) {
                    return c;
                }
                return Float.compare(lhs.getStart(), rhs.getStart());
            }
        });
        return true;
    }

    public List<Float> getPoints() {
        List<Float> points = new ArrayList<>();
        for (TimeMark m : marks) {
            if (m.getType() == 1) {
                points.add(m.getValue());
            }
        }
        return points;
    }

    public boolean isInsideRange(float point) {
        for (TimeMark m : marks) {
            if (m.getType() == 2) {
                if (m.getStart() <= point && point <= m.getEnd()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Walks range marks in list order with a stack of boundaries; a start equal to the end on top
     * of the stack pops it, merging touching ranges. [0.2, 0.4] then [0.4, 0.6] leave 0.2 and 0.6,
     * giving one range 0.2–0.6. Pairs are popped end first, then sorted by start.
     */
    public List<PointF> getRangePoints() {
        List<PointF> ranges = new ArrayList<>();

        Stack<Float> stack = new Stack<>();
        for (TimeMark m : marks) {
            if (m.getType() != 2) continue;
            if (stack.empty()) {
                stack.push(m.getStart());
            } else {
                if (stack.peek() == m.getStart()) {
                    stack.pop();
                } else {
                    stack.push(m.getStart());
                }
            }
            stack.push(m.getEnd());
        }

        while (!stack.empty()) {
            float end = stack.pop();
            float start = stack.pop();
            ranges.add(new PointF(start, end));
        }

        Collections.sort(ranges, new Comparator<PointF>() {
            @Override
            public int compare(PointF lhs, PointF rhs) {
                if (lhs.x > rhs.x) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });

        return ranges;
    }

    public boolean selectRangeAt(float point) {

        if (marks.size() == 2) {
            selectedIndex = -1;
            return false;
        }

        if (isInsideRange(point)) {
            // point is inside range
            return false;
        }

        // Stops at the first range mark, so only the cut points at the front of the list are
        // searched; the point must lie strictly between two of them.
        for (int i = 0; i < marks.size() - 1; i++) {
            TimeMark mark = marks.get(i);
            TimeMark nextMark = marks.get(i + 1);
            if (nextMark.getType() != 1) {
                break;
            }
            if (mark.getValue() < point && point < nextMark.getValue()) {
                selectedIndex = i;
                return true;
            }
        }

        return false;
    }

    public float[] getSelectedRange() {
        if (selectedIndex == -1) {
            return null;
        }
        float start = marks.get(selectedIndex).getValue();
        float end = marks.get(selectedIndex + 1).getValue();
        return new float[] { start, end };
    }

    /**
     * Removes the non-sentinel mark with the largest id, ties going to the later one, which is the
     * most recently added mark when nothing was removed in between.
     */
    public void removeNearest() {
        clearSelection();
        if (marks.size() == 2) {
            return;
        }

        TimeMark nearest = marks.get(0);
        for (TimeMark m : marks) {
            if (m.getId() == Integer.MIN_VALUE ||
                    m.getId() == Integer.MAX_VALUE) {
                continue;
            }
            if (nearest.getId() <= m.getId()) {
                nearest = m;
            }
        }
        marks.remove(nearest);
    }
}
