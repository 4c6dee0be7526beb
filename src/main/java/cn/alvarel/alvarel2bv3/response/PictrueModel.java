package cn.alvarel.alvarel2bv3.response;

/** An answer grid entry. itemType 1 = add tile, 2 = picture; type 0 = device file, 1 = remote. */
public class PictrueModel {

    private String url;
    private int itemType;
    private int type;

    public PictrueModel(String url, int itemType) {
        this(url, itemType, 1);
    }

    public PictrueModel(String url, int itemType, int type) {
        this.url = url;
        this.itemType = itemType;
        this.type = type;
    }

    public String getUrl() { return url; }
    public int getItemType() { return itemType; }
    public int getType() { return type; }
}
