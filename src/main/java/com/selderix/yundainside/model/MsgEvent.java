package com.selderix.yundainside.model;

/**
 * EventBus message: type names what happened, msg carries its value (Boolean, String, data object).
 */
public class MsgEvent {

    private String type;
    private Object msg;

    public MsgEvent(String type, Object msg) {
        this.type = type;
        this.msg = msg;
    }

    public String getType() {
        return type;
    }

    public Object getMsg() {
        return msg;
    }
}
