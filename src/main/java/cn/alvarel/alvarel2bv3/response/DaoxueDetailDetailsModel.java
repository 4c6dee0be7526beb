package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

public class DaoxueDetailDetailsModel implements Serializable {

    private List<ListEntity> list;

    public List<ListEntity> getList() { return list; }

    /** A question: stem (title, HTML), answer and analysis, drawn by the analysis page. */
    public static class ListEntity implements Serializable {
        private String uuid;
        private String title;
        private String answer;
        private String analysis;

        public String getUuid() { return uuid; }
        public String getTitle() { return title; }
    }
}
