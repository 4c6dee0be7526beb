package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class LianxiClassModel {

    private String grade_name;
    private List<ClassListBean> class_list;

    public String getGrade_name() { return grade_name; }
    public List<ClassListBean> getClass_list() { return class_list; }

    public static class ClassListBean {
        private int class_id;
        private String class_name;

        public int getClass_id() { return class_id; }
        public String getClass_name() { return class_name; }
    }
}
