/*
 * Response model whose snake_case field names match the JSON keys, with values read only through
 * getters. object nests grades, their classes and each class's groups; classes and groups both
 * carry lists of statistics cells. resource lists attached files. Flags such as allow_edit or
 * need_correct are plain ints whose meanings this model does not define.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class LianxiDetailResponse {

    private int have_stem;
    private List<String> answer;
    private int allow_edit;
    private String teacher_name;
    private int sex;
    private String avatar;
    /**
     * created is a long while start_time and end_time are strings, so readers handle the two kinds
     * of time differently.
     */
    private long created;
    private String content;
    private String start_time;
    private String end_time;
    private int exist_late;
    private int need_correct;
    private int push_time;
    private int if_show;
    private ObjectBean object;
    private List<ResourceBean> resource;

    public int getHave_stem() { return have_stem; }
    public List<String> getAnswer() { return answer; }
    public int getAllow_edit() { return allow_edit; }
    public String getTeacher_name() { return teacher_name; }
    public int getSex() { return sex; }
    public String getAvatar() { return avatar; }
    public long getCreated() { return created; }
    public String getContent() { return content; }
    public String getStart_time() { return start_time; }
    public String getEnd_time() { return end_time; }
    public int getExist_late() { return exist_late; }
    public int getNeed_correct() { return need_correct; }
    public int getPush_time() { return push_time; }
    public int getIf_show() { return if_show; }
    public ObjectBean getObject() { return object; }
    public List<ResourceBean> getResource() { return resource; }

    /**
     * Root of the grade tree; with field-based mapping, list stays null when its key is absent.
     */
    public static class ObjectBean {
        private List<ListBean> list;

        public List<ListBean> getList() { return list; }

        public static class ListBean {
            private String grade_name;
            private List<ClassListBean> class_list;

            public String getGrade_name() { return grade_name; }
            public List<ClassListBean> getClass_list() { return class_list; }

            public static class ClassListBean {
                private int class_id;
                private String class_name;
                /**
                 * Class-level statistics reuse the group-level DetailsBean type, so cells from
                 * both levels share one type and can sit in the same list.
                 */
                private List<GroupListBean.DetailsBean> details;
                private List<GroupListBean> group_list;

                public int getClass_id() { return class_id; }
                public String getClass_name() { return class_name; }
                public List<GroupListBean.DetailsBean> getDetails() { return details; }
                public List<GroupListBean> getGroup_list() { return group_list; }

                /**
                 * Groups within a class, each with its own id, name and statistics cells.
                 */
                public static class GroupListBean {
                    private int class_group_id;
                    private String class_group_name;
                    private List<DetailsBean> details;

                    public int getClass_group_id() { return class_group_id; }
                    public String getClass_group_name() { return class_group_name; }
                    public List<DetailsBean> getDetails() { return details; }

                    /** A statistics cell: a count from the server, or a label the page adds. */
                    public static class DetailsBean {
                        private String count;

                        /**
                         * count is a string, so a constructed cell can hold text as well as a
                         * number.
                         */
                        public DetailsBean(String count) { this.count = count; }

                        public String getCount() { return count; }
                    }
                }
            }
        }
    }

    /**
     * An attached file described by type, key, title and a sha1 string, all read-only after
     * parsing.
     */
    public static class ResourceBean {
        private String file_type;
        private String file_key;
        private String title;
        private String sha1;

        public String getFile_type() { return file_type; }
        public String getFile_key() { return file_key; }
        public String getTitle() { return title; }
        public String getSha1() { return sha1; }
    }
}
