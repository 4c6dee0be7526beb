/*
 * Holds question sections, each a list of entries that may carry child entries, plus order as a
 * list of string lists. Values arrive through the fields, but ChildEntity also has constructors
 * and a title setter, so children can be built in code. The nested types are Serializable and the
 * outer one is not, so only sections and entries can be written with Java serialization.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

public class LianxiDetailNetModel {

    private List<QuestionEntity> question;
    /**
     * Nested lists of strings, returned as-is by getOrder; this model does not interpret their
     * contents.
     */
    private List<List<String>> order;

    public List<QuestionEntity> getQuestion() { return question; }
    public List<List<String>> getOrder() { return order; }

    /** A section (title) of questions. */
    public static class QuestionEntity implements Serializable {
        private String title;
        private List<ListEntity> list;

        public List<ListEntity> getList() { return list; }

        public static class ListEntity implements Serializable {
            private String uuid;
            private String number;
            private int accuracy;
            private int weike;
            private int multiple;
            private List<String> details;
            private List<ChildEntity> child;

            public String getUuid() { return uuid; }
            public String getNumber() { return number; }
            public int getAccuracy() { return accuracy; }
            public int getWeike() { return weike; }
            public int getMultiple() { return multiple; }
            public List<String> getDetails() { return details; }
            public List<ChildEntity> getChild() { return child; }

            /**
             * Mirrors ListEntity's scalar fields and details, without child but with a title, so a
             * child row can be made from an entry's values.
             */
            public static class ChildEntity implements Serializable {
                private String uuid;
                private String number;
                private int accuracy;
                private int weike;
                private int multiple;
                private List<String> details;
                private String title;

                public ChildEntity(String number, int accuracy, int weike, String uuid, int multiple, List<String> details) {
                    // Delegates the five scalar values first, then adds details; title stays null
                    // until setTitle.
                    this(number, accuracy, weike, uuid, multiple);
                    this.details = details;
                }

                /**
                 * Leaves details and title null.
                 */
                public ChildEntity(String number, int accuracy, int weike, String uuid, int multiple) {
                    this.number = number;
                    this.accuracy = accuracy;
                    this.weike = weike;
                    this.uuid = uuid;
                    this.multiple = multiple;
                }

                public String getUuid() { return uuid; }
                public String getNumber() { return number; }
                public int getAccuracy() { return accuracy; }
                public String getTitle() { return title; }
                public void setTitle(String title) { this.title = title; }
            }
        }
    }
}
