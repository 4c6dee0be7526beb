/*
 * Holds a list of micro-lessons from a list response, with fields named like the response keys;
 * each ListBean gives an id, creation text, teacher name, play count and the source and power
 * codes described below, read only through getters.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class WeiKeListModel {

    private List<ListBean> list;

    public List<ListBean> getList() { return list; }

    /** A micro-lesson; source 0 online, 1 local file, 2 web page; power 1 = may delete. */
    public static class ListBean {
        private String uuid;
        private String created;
        private String teacher_name;
        private int play_count;
        private int source;
        private int power;

        public String getUuid() { return uuid; }
        public String getCreated() { return created; }
        public String getTeacher_name() { return teacher_name; }
        public int getPlay_count() { return play_count; }
        public int getSource() { return source; }
        public int getPower() { return power; }
    }
}
