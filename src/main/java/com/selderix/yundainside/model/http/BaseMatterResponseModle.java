package com.selderix.yundainside.model.http;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the materials server (matterPost): code "Y" means success, msg is the server's text and
 * data the payload rows. Subclasses only fix the row type T, which Gson reads from the subclass.
 */
public class BaseMatterResponseModle<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;
    private String msg;
    private List<T> data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<T> getData() {
        return data;
    }
}
