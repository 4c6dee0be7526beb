/*
 * A list of per-student rows. Each row has an id, name, status, late, sequence_no and a list of
 * error entries, and each error entry is an int number with an int color.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class LianxiPiyueModel {

    private List<ListEntity> list;

    public List<ListEntity> getList() { return list; }

    public static class ListEntity {
        private int student_id;
        private String student_name;
        private int status;
        private int late;
        private int sequence_no;
        /**
         * Error entries are returned as given; this model does no mapping of their number or color
         * values.
         */
        private List<ErrorEntity> error;

        public int getStudent_id() { return student_id; }
        public String getStudent_name() { return student_name; }
        public int getStatus() { return status; }
        public int getLate() { return late; }
        public int getSequence_no() { return sequence_no; }
        public List<ErrorEntity> getError() { return error; }

        public static class ErrorEntity {
            private int number;
            private int color;

            public int getNumber() { return number; }
            public int getColor() { return color; }
        }
    }
}
