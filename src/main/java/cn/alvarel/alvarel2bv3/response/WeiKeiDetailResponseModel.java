/*
 * Detail of one micro-lesson: a source code with a local_key and a file_url that locate its file;
 * uuid is kept but has no getter.
 */
package cn.alvarel.alvarel2bv3.response;

public class WeiKeiDetailResponseModel {

    private String uuid;
    private int source;
    private String local_key;
    private String file_url;

    public int getSource() { return source; }
    public String getLocal_key() { return local_key; }
    public String getFile_url() { return file_url; }
}
