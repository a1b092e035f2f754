/*
 * Holder for one table2 row: the stored string in key1, plus an ID and a selection flag that
 * DBHelper does not read or write.
 */
package com.fenvadex.textreader.sm.model;

public class Table2_Model {
    boolean isSelected;
    String ID;

    public Table2_Model() {

    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Public, so DBHelper assigns it directly instead of calling setKey1.
     */
    public String key1 ;

    public String getKey1() {
        return key1;
    }

    public void setKey1(String key1) {
        this.key1 = key1;
    }
}
