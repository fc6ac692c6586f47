/*
 * Statistics summary for an indicator: a description, upper and lower values, a unit, an admin
 * name, a hospital array, name entries and dated value entries. getNames and getValues create an
 * empty list when the field is null, so callers can iterate or add without null checks. The other
 * getters return whatever was set, possibly null.
 */
package com.calretor.medical.bean;

import java.util.ArrayList;
import java.util.List;

public class IndicatorStatInfo {


    /**
     * Des : 平均水平
     * ValueUp : 2.22
     * ValueDown : 5.16
     * Unit : %
     * NameAdmin : 毛胆
     * Names : [{"NameID":6,"Name":"毛壁"},{"NameID":8,"Name":"毛胆"}]
     * Values : [{"Date":"2018/8/1","Value":"3.12","ValueTip":"偏高"},{"Date":"2019/1/1","Value":"4.16","ValueTip":"偏高"}]
     */

    private String Des;
    /**
     * Both bounds are strings. The sample has ValueUp 2.22 below ValueDown 5.16, so nothing here
     * makes up greater than down.
     */
    private String ValueUp;
    private String ValueDown;
    private String Unit;
    private String NameAdmin;
    /**
     * Has no default, so it is null until set.
     */
    private String[] Hospitals;

    private List<IndicatorNames> Names;
    private List<IndicatorInfo> Values;


    public String getDes() {
        return Des;
    }

    public void setDes(String Des) {
        this.Des = Des;
    }

    public String getValueUp() {
        return ValueUp;
    }

    public void setValueUp(String ValueUp) {
        this.ValueUp = ValueUp;
    }

    public String getValueDown() {
        return ValueDown;
    }

    public void setValueDown(String ValueDown) {
        this.ValueDown = ValueDown;
    }

    public String getUnit() {
        return Unit;
    }

    public void setUnit(String Unit) {
        this.Unit = Unit;
    }

    public String getNameAdmin() {
        return NameAdmin;
    }

    public void setNameAdmin(String NameAdmin) {
        this.NameAdmin = NameAdmin;
    }

    public String[] getHospitals() {
        return Hospitals;
    }

    public void setHospitals(String[] Hospitals) {
        this.Hospitals = Hospitals;
    }

    public List<IndicatorNames> getNames() {
        // On the first call with a null field, a new empty list is stored and returned, so items
        // added to the returned list stay on this object.
        if(Names==null){
            Names = new ArrayList<>();
        }
        return Names;
    }

    public void setNames(List<IndicatorNames> Names) {
        this.Names = Names;
    }

    public List<IndicatorInfo> getValues() {
        // Same lazy rule as getNames: a null field is replaced by a stored empty list.
        if(Values ==null){
            Values = new ArrayList<>();
        }
        return Values;
    }

    public void setValues(List<IndicatorInfo> Values) {
        this.Values = Values;
    }


}
