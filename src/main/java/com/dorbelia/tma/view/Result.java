/*
 * Holder for a code, a message, a data string and an item count. Unlike the other beans here, it
 * does not implement Serializable, and code and itemCount are primitives that read 0 until set.
 */
package com.dorbelia.tma.view;

public class Result {
    private int code;
    private String message;
    private String data;
    private int itemCount;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }
}
