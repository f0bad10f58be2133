package com.lanmetia.utilities;

/**
 * One row of CallTextAdapter: a phone number and its type ("mobile" numbers also get SMS).
 */
public class CallTextAdapterNumbers {
    public String phone;
    public String type;

    public CallTextAdapterNumbers(String phone, String type) {
        this.phone = phone;
        this.type = type;
    }
}
