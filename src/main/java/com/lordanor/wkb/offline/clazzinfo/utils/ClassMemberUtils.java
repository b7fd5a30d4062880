/*
 * Lazily created single shared holder of a group-id-to-name map and two user-id lists, one for
 * added users and one for users not to delete. Callers fill the lists through the add and remove
 * methods, ask includeUser whether an id is in either list, and empty all three collections with
 * clearList. The getters hand out the live collections, so changes made through them affect the
 * shared state.
 */
package com.lordanor.wkb.offline.clazzinfo.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassMemberUtils {
    private static ClassMemberUtils instance;

    public static ClassMemberUtils getInstance(){
        if(instance == null){
            instance = new ClassMemberUtils();
        }
        return instance;
    }

    // 分组编号到名字的映射
    private Map<Integer,String> groupIdToNameMap = new HashMap<>();

    private List<Integer> addUserList = new ArrayList<>();

    private List<Integer> notDeleteUserList = new ArrayList<>();

    /**
     * No duplicate check is made, so adding the same id twice stores it twice and needs two
     * removeAdd calls before includeUser returns false for it.
     */
    public void addAdd(int userId) {
        addUserList.add(userId);
    }

    public void addUnDelete(int userId) {
        notDeleteUserList.add(userId);
    }

    /**
     * Empties the group-name map as well as both user lists.
     */
    public void clearList() {
        groupIdToNameMap.clear();
        notDeleteUserList.clear();
        addUserList.clear();
    }

    public List<Integer> getAddUserList() {
        return addUserList;
    }

    public Map<Integer,String> getGroupIdToNameMap() {
        return groupIdToNameMap;
    }

    public List<Integer> getNotDeleteUserList() {
        return notDeleteUserList;
    }

    public boolean includeUser(int userID) {
        return notDeleteUserList.contains(userID) || addUserList.contains(userID);
    }

    public void removeAdd(int userId) {
        // The cast picks remove(Object), which drops the first element equal to the id; an int
        // argument would instead be taken as a list index.
        addUserList.remove((Integer) userId);
    }

    public void removeUnDelete(int userId) {
        notDeleteUserList.remove((Integer) userId);
    }

}
