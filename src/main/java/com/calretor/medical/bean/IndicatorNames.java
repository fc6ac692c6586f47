/*
 * Holds one name entry, an int NameID and a Name string, as in the doc comment's sample.
 */
package com.calretor.medical.bean;

public class IndicatorNames {

    /**
     * NameID : 4
     * Name : 毛胆
     */

    private int NameID;
    private String Name;

    public int getNameID() {
        return NameID;
    }

    public void setNameID(int NameID) {
        this.NameID = NameID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }
}
