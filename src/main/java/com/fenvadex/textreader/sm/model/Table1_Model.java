/*
 * Plain holder for one table1 row: a single public string with a getter and setter.
 */
package com.fenvadex.textreader.sm.model;

public class Table1_Model {

    public String key1 ;

    public Table1_Model(){}

    public String getKey1() {
        return key1;
    }

    public void setKey1(String key1) {
        this.key1 = key1;
    }
}
