/*
 * Plain holder for a contact entry with ids, names, a phone number, a numeric state and a checked
 * flag used for selection.
 */
package com.calretor.medical.bean;

public class ContactMember {
    private String contactId;
    private String contactName;
    private String nickName;
    private int userID;
    private String PhoneNum;
    /**
     * State starts at 0; nothing in this class gives other values a meaning.
     */
    private int state=0;
    private boolean isChecked=false;

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Takes no argument and flips the flag on each call: false becomes true, and calling it again
     * makes it false.
     */
    public void setChecked() {
        if(isChecked)isChecked=false;
        else  isChecked=true;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getPhoneNum() {
        return PhoneNum;
    }

    /**
     * Assigns the capitalised field PhoneNum, whose name differs only in case from the parameter.
     */
    public void setPhoneNum(String phoneNum) {
        PhoneNum = phoneNum;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
