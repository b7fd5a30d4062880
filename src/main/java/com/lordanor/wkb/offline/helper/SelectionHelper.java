/*
 * Draws random subsets of index strings without repeats until a pool is used up, with a separate
 * pool for each id and type. For a key "type,id", init builds a two-list cache: list 0 holds the
 * indexes not yet drawn ("0" to size-1) and list 1 holds those already drawn. random takes num
 * entries and moves them from list 0 to list 1. When list 0 runs short, random tops up from list 1
 * and refills list 0 with every index. The one shared instance from getInstance carries all pools,
 * so init must run before random for each key.
 */
package com.lordanor.wkb.offline.helper;

import android.support.annotation.NonNull;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

public class SelectionHelper {
    public static final String MEMBER = "1";
    public static final String GROUP = "2";
    private static final String TAG = "SelectionHelper";
    /**
     * Maps each "type,id" key to a two-element list: index 0 holds the undrawn indexes and index 1
     * the drawn ones.
     */
    private Map<String, List<List<String>>> radomMap = new HashMap<>();

    /**
     * The holder class is loaded on the first call, so the instance is created lazily, once, and
     * shared by every caller.
     */
    public static final SelectionHelper getInstance() {
        return ImmTestHelperHolder.INSTANCE;
    }

    @NonNull
    private String getKey(String id, int type) {
        // Example: id "12" with type 2 gives the key "2,12".
        return type + "," + id;
    }

    /**
     * Selection sampling over the list in order: item i is taken when a random value, reduced
     * modulo the n - i items left, is below the num - m items still wanted, so picks keep their
     * original order. When the list has num items or fewer, the same list object is returned
     * rather than a copy.
     */
    private List<String> randomInternal(List<String> item, int num) {
        if (item.size() <= num) {
            return item;
        } else if (item.size() > num) {
            int n = item.size();
            List<String> selected = new Vector<String>();
            int m = 0;
            for (int i = 0; i < n; i++) {
                Random rand = new Random();
                // 计算概率
                double probability = rand.nextInt(1000) % (n - i);
                // 按照概率决定是否选取该记录
                if (probability < num - m) {
                    selected.add(item.get(i));
                    m++;
                }
            }
            return selected;
        }
        return null;
    }

    /**
     * 初始化,先于random前调用,重复调用，则平时不做处理
     *
     * @param id   id，可能是组id,可能是个人id,必有1个值
     * @param type 类型
     * @param size 控件数大小
     */
    public boolean init(String id, int type, int size) {
        if (radomMap == null) {
            return false;
        }
        // An existing pool is kept as it is, so calling init again does not reset the draw
        // history, even with a different size.
        if (radomMap.get(getKey(id, type)) != null) {
            return true;
        } else {
            List<String> initList = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                initList.add("" + i);
            }
            List<String> initList2 = new ArrayList<>();
            List<List<String>> initAll = new ArrayList<>();
            initAll.add(initList);
            initAll.add(initList2);
            radomMap.put(getKey(id, type), initAll);
        }
        return true;
    }

    /**
     * Returns null when init has not been called for this id and type.
     */
    public List<String> random(String id, int type, int num) {
        List<String> resultList = null;
        List<List<String>> cache = radomMap.get(getKey(id, type));
        if (cache != null && cache.size() != 0) {
            List<String> unpicked = cache.get(0);
            List<String> picked = cache.get(1);
            if (unpicked != null && picked != null
                    && (unpicked.size() != 0 || picked.size() != 0)) {
                // Example with size 5 and num 2: the first call leaves 3 indexes undrawn and the
                // second leaves 1.
                if (unpicked.size() > num) {

                    resultList = randomInternal(unpicked, num);
                    picked.addAll(resultList);
                    unpicked.removeAll(resultList);
                } else {
                    if ((unpicked.size() + picked.size()) > num) {
                        resultList = new ArrayList<>();
                        // Continuing the example, the third call returns the last undrawn index
                        // plus one sampled from the drawn list. Then every index goes back into
                        // one list, and the swap makes it the undrawn list 0 with an empty list 1,
                        // starting a new round.
                        if (unpicked.size() < num) {
                            resultList.addAll(unpicked);
                            resultList.addAll(randomInternal(picked, num - unpicked.size()));
                            picked.addAll(unpicked);
                            unpicked.clear();
                            Collections.swap(cache, 0, 1);
                        } else if (unpicked.size() == num) {
                            resultList.addAll(unpicked);
                            picked.addAll(unpicked);
                            unpicked.clear();
                            Collections.swap(cache, 0, 1);
                        } else {
                            List<String> drawn = randomInternal(unpicked, num);
                            resultList.addAll(drawn);
                            unpicked.removeAll(drawn);
                        }
                    } else {
                        // When the whole pool has num or fewer entries, all of them are returned
                        // and all go back to list 0.
                        resultList = new ArrayList<>();
                        resultList.addAll(unpicked);
                        resultList.addAll(picked);
                        unpicked.addAll(picked);
                        picked.clear();
                    }
                }
                Log.i(TAG, "list0.size()=" + unpicked.size() + "list1.size()="
                        + picked.size());
            }
        }
        return resultList;
    }


    private static class ImmTestHelperHolder {
        private static final SelectionHelper INSTANCE = new SelectionHelper();
    }
}
