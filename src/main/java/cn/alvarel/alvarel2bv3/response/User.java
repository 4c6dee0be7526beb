package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;

/** The signed-in teacher (cached as "Login_Info"); file = host that file keys are relative to. */
public class User implements Serializable {

    private int teacher_id;
    private String name;
    private String file;

    public String getFile() { return file; }
}
