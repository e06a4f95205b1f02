package com.sj.baselibrary.model;

/**
 * EventBus 消息：type 区分消息，data 为附带数据（默认 null）
 */
public class EventMessage {
    public int type;
    public Object data;

    public EventMessage(int type) {
        this.type = type;
    }
}
