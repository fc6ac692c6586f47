/*
 * Holds a single hospital name string behind one getter and one setter.
 */
package com.calretor.medical.bean;

public class HospitalInfo {


    /**
     * Hospital :  医院
     */

    private String Hospital;

    public String getHospital() {
        return Hospital;
    }

    public void setHospital(String Hospital) {
        this.Hospital = Hospital;
    }
}
