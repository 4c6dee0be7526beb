/*
 * A page of rows plus list_count totals and last_id. Totals and per-row counts are both built from
 * CountBean, which pairs a name with a count. Each row carries ids, status, teacher details, times
 * and its own counts in details.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class LianxiStateModel {

    private List<CountBean> list_count;
    /**
     * Returned as-is by getLast_id; nothing here derives or checks it.
     */
    private int last_id;
    private List<ListBean> list;

    public List<CountBean> getList_count() { return list_count; }
    public int getLast_id() { return last_id; }
    public List<ListBean> getList() { return list; }

    /** A named count: an entry of list_count, or a per-state student count of a row. */
    public static class CountBean {
        private String name;
        private int count;

        public String getName() { return name; }
        public int getCount() { return count; }
    }

    public static class ListBean {
        private int exercise_id;
        private int group_id;
        private int status;
        private String teacher_name;
        private int sex;
        private String avatar;
        /**
         * created is a long, while start_time and end_time arrive as strings.
         */
        private long created;
        private String content;
        /**
         * object is a plain string here, unlike the structured ObjectBean in LianxiDetailResponse.
         */
        private String object;
        private String start_time;
        private String end_time;
        private int need_correct;
        private List<CountBean> details;

        public int getExercise_id() { return exercise_id; }
        public int getGroup_id() { return group_id; }
        public int getStatus() { return status; }
        public String getTeacher_name() { return teacher_name; }
        public int getSex() { return sex; }
        public String getAvatar() { return avatar; }
        public long getCreated() { return created; }
        public String getContent() { return content; }
        public String getObject() { return object; }
        public String getStart_time() { return start_time; }
        public String getEnd_time() { return end_time; }
        public int getNeed_correct() { return need_correct; }
        public List<CountBean> getDetails() { return details; }
    }
}
