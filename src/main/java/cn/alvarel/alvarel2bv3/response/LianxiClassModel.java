/*
 * A grade name with its classes, reusing LianxiDetailResponse's ClassListBean so class entries
 * have one shape in both models.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class LianxiClassModel {

    private String grade_name;
    private List<LianxiDetailResponse.ObjectBean.ListBean.ClassListBean> class_list;

    public String getGrade_name() { return grade_name; }
    public List<LianxiDetailResponse.ObjectBean.ListBean.ClassListBean> getClass_list() { return class_list; }
}
