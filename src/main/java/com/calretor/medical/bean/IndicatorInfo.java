/*
 * Parcelable indicator record with names, values, type and name ids, units, tips and a nested list
 * of child records. Only Name, Value, TopicID, Type and NameID go through a Parcel, and
 * writeToParcel and CREATOR handle them in the same order. Every other field, including ChildList,
 * comes back null or 0 after a Parcel round trip.
 */
package com.calretor.medical.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class IndicatorInfo implements Parcelable {

    /**
     * Holds records of the same type, so instances can form a tree. This list is not written to
     * the Parcel.
     */
    private List<IndicatorInfo> ChildList;
    private String Date;
    private String Name;
    private String Value;
    private String Holder1;
    private String Holder2;
    private String EName;
    private String NameHistory;
    private int Type;
    private int TopicID;

    private String Spy;

    private int TypeID;
    private int NameID;
    private String Unit;
    private String ValueName;
    private String ValueTip;


    public int getTypeID() {
        return TypeID;
    }

    public void setTypeID(int typeID) {
        TypeID = typeID;
    }

    public int getNameID() {
        return NameID;
    }

    public void setNameID(int nameID) {
        NameID = nameID;
    }

    public String getValueName() {
        return ValueName;
    }

    public void setValueName(String valueName) {
        ValueName = valueName;
    }

    public String getValueTip() {
        return ValueTip;
    }

    public void setValueTip(String valueTip) {
        ValueTip = valueTip;
    }

    public List<IndicatorInfo> getChildList() {
        return ChildList;
    }

    public void setChildList(List<IndicatorInfo> childList) {
        ChildList = childList;
    }

    public String getUnit() {
        return Unit;
    }

    public void setUnit(String unit) {
        Unit = unit;
    }

    public String getSpy() {
        return Spy;
    }

    public void setSpy(String spy) {
        Spy = spy;
    }

    /**
     * Declared in the middle of the class and, like most fields, left out of the Parcel.
     */
    private String TypeName;

    public String getTypeName() {
        return TypeName;
    }

    public void setTypeName(String typeName) {
        TypeName = typeName;
    }

    public String getNameHistory() {
        return NameHistory;
    }

    public void setNameHistory(String nameHistory) {
        NameHistory = nameHistory;
    }

    public int getTopicID() {
        return TopicID;
    }

    public void setTopicID(int topicID) {
        TopicID = topicID;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getEName() {
        return EName;
    }

    public void setEName(String EName) {
        this.EName = EName;
    }

    public String getDate() {
        return Date;
    }

    public String getHolder1() {
        return Holder1;
    }

    public void setHolder1(String holder1) {
        Holder1 = holder1;
    }

    public String getHolder2() {
        return Holder2;
    }

    public void setHolder2(String holder2) {
        Holder2 = holder2;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }

    @Override
    public int describeContents() {
        // 0 means the Parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is string, string, int, int, int and must match createFromParcel exactly.
        // Swapping two int writes would silently put, for example, Type into TopicID.
        dest.writeString(this.Name);
        dest.writeString(this.Value);
        dest.writeInt(this.TopicID);
        dest.writeInt(this.Type);
        dest.writeInt(this.NameID);

    }

    /**
     * Rebuilds the object through its setters from the five values written. A record sent with
     * Unit set to a unit string arrives with Unit null.
     */
    public static final Creator<IndicatorInfo> CREATOR = new Creator<IndicatorInfo>() {
        @Override
        public IndicatorInfo createFromParcel(Parcel source) {
            IndicatorInfo indicatorInfo = new IndicatorInfo();
            indicatorInfo.setName(source.readString());
            indicatorInfo.setValue(source.readString());
            indicatorInfo.setTopicID(source.readInt());
            indicatorInfo.setType(source.readInt());
            indicatorInfo.setNameID(source.readInt());
            return indicatorInfo;
        }

        @Override
        public IndicatorInfo[] newArray(int size) {
            // Returns an array of the given size with every slot null.
            return new IndicatorInfo[size];
        }
    };
}
