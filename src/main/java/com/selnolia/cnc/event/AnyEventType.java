package com.selnolia.cnc.event;

import java.util.ArrayList;

/**
 * Holds a message and at most one payload. Fields that no constructor sets stay null, 0 or false,
 * which reads the same as a payload of that value.
 */
public class AnyEventType {

    private String message;
    private ArrayList<String> strList;
    private String str;
    private int code;
    private boolean flag;
    private byte[] buffer;

    public AnyEventType(String message){
        this.message = message;
    }

    public AnyEventType(String message, ArrayList<String> strList){
        this.strList = strList;
        this.message = message;
    }

    public AnyEventType(String message, String str){
        this.str = str;
        this.message = message;
    }

    public AnyEventType(String message,int code){
        this.code = code;
        this.message = message;
    }

    public AnyEventType(String message,boolean flag){
        this.flag = flag;
        this.message = message;
    }

    public AnyEventType(String message,byte[] buffer){
        this.buffer = buffer;
        this.message = message;
    }

    public ArrayList<String> getStrList() {
        return strList;
    }

    public String getMessage() {
        return message;
    }

    public String getStr() {
        return str;
    }

    public int getCode() {
        return code;
    }

    public boolean getFlag() {
        return flag;
    }

    /**
     * Returns the stored array itself, so edits reach every holder of this event.
     */
    public byte[] getByteArray() {
        return buffer;
    }
}
