/*
 * Keeps a reference count per integer id in a map, with every method synchronized so concurrent
 * retain, release and count calls see consistent values.
 */
package app.canvas.image.stroke;

import java.util.HashMap;

public class IntRefCounter {
    private HashMap<Integer, Integer> mMap = new HashMap<>();

    /**
     * @return count from 1
     */
    public synchronized int retain(int refId) {
        Integer count = mMap.get(refId);
        if (count == null) {
            count = 1;
        } else {
            ++count;
        }
        mMap.put(refId, count);
        return count;
    }

    /**
     * @return count down to 0
     */
    public synchronized int release(int refId) {
        Integer count = mMap.get(refId);
        // Releasing an unknown id or one at count 1 stores 0 rather than removing the entry, so
        // the count never goes negative.
        if (count == null || count <= 1) {
            count = 0;
        } else {
            --count;
        }
        mMap.put(refId, count);
        return count;
    }

    /**
     * Like retain and release, this reads while holding the lock.
     */
    public synchronized int count(int refId) {
        Integer count = mMap.get(refId);
        return count == null ? 0 : count;
    }
}
