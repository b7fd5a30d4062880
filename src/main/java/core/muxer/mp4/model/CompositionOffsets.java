package core.muxer.mp4.model;

/**
 * One composition offset table entry: count samples whose presentation time is offset from their
 * decoding time by offset.
 */
public class CompositionOffsets {
    private int count;
    private int offset;

    public CompositionOffsets(int count, int offset) {
        this.count = count;
        this.offset = offset;
    }

    public int getCount() {
        return count;
    }

    public int getOffset() {
        return offset;
    }
}
