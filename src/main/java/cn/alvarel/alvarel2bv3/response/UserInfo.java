package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

/** The signed-in teacher's groups (cached as "User_Info"). */
public class UserInfo implements Serializable {

    private Details details;

    public Details getDetails() { return details; }

    public static class Details implements Serializable {
        private List<Group> group;

        public List<Group> getGroup() { return group; }
    }

    public static class Group implements Serializable {
        private int group_id;
        // Untyped on purpose: Gson makes it a List of Maps, which JSONArray wraps into JSONObjects.
        private Object detail;

        public int getGroup_id() { return group_id; }
        public Object getDetail() { return detail; }
    }
}
