/*
 * Error value carrying a numeric code, a message and optional client and server ids, with setters
 * and a readable toString.
 */
package com.ew.commonlogsdk.open;

public class ExError {
    private int code;
    private String msg;
    private String clientTid;
    private String serverTid;

    /**
     * Leaves clientTid and serverTid null; toString then prints each of them as 'null' inside
     * quotes.
     */
    public ExError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * Use this constructor when the ids are known; either one may still be null.
     */
    public ExError(int code, String msg, String clientTid, String serverTid) {
        this.code = code;
        this.msg = msg;
        this.clientTid = clientTid;
        this.serverTid = serverTid;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getClientTid() {
        return clientTid;
    }

    public void setClientTid(String clientTid) {
        this.clientTid = clientTid;
    }

    public String getServerTid() {
        return serverTid;
    }

    public void setServerTid(String serverTid) {
        this.serverTid = serverTid;
    }

    @Override
    public String toString() {
        // For example, code 5 and message "x" from the two-argument constructor give
        // ExError{code=5, msg='x', clientTid='null', serverTid='null'}.
        return "ExError{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", clientTid='" + clientTid + '\'' +
                ", serverTid='" + serverTid + '\'' +
                '}';
    }
}
