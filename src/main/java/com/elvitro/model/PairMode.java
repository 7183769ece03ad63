/*
 * Pairs a shown name with the value sent in a request.
 */
package com.elvitro.model;

public class PairMode {

    public String name;//显示的名字.
    public String value;//请求的值

    public PairMode(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
