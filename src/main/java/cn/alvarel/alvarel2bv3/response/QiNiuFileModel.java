/*
 * Mutable record of one upload target. Setters fill its source, type, path, url and fileHZ, and
 * three booleans record its progress separately.
 */
package cn.alvarel.alvarel2bv3.response;

import cn.alvarel.alvarel2bv3.utils.Utils;

/** One file to upload: from 0 = device file at path, 1 = already on the server; url = its key or URL. */
public class QiNiuFileModel {

    private int from;
    private Utils.TYPE type;
    private String path;
    private boolean hasConnected;
    /**
     * isuploaded and successed are independent, so a file can be marked uploaded yet not
     * successful; readers need to check both.
     */
    private boolean isuploaded;
    private boolean successed;
    private String url;
    private String fileHZ;

    public void setFrom(int from) { this.from = from; }
    public void setType(Utils.TYPE type) { this.type = type; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public void setHasConnected(boolean hasConnected) { this.hasConnected = hasConnected; }
    public boolean isIsuploaded() { return isuploaded; }
    public void setIsuploaded(boolean isuploaded) { this.isuploaded = isuploaded; }
    public boolean isSuccessed() { return successed; }
    public void setSuccessed(boolean successed) { this.successed = successed; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public void setFileHZ(String fileHZ) { this.fileHZ = fileHZ; }
}
