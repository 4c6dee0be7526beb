/*
 * A list of entries holding uuid, number and accuracy; the entries expose no getters, so only
 * field-based mapping touches them.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class LianxiDetailTopNetModel {

    private List<ListEntity> list;

    public List<ListEntity> getList() { return list; }

    public static class ListEntity {
        private String uuid;
        private String number;
        private int accuracy;
    }
}
