/*
 * Parcelable profile of one member: id, admin flag, sex, age, height, weight, name, face, a birth
 * date as three ints, a pregnancy flag and a child birth day string. writeToParcel writes all
 * thirteen fields in declaration order, and CREATOR reads them back through the setters in that
 * same order.
 */
package com.calretor.medical.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MemberInfo implements Parcelable {
    private int MemberID;
    /**
     * IsAdmin and IsPregnant are ints, not booleans, and are kept as received.
     */
    private int IsAdmin;
    private int Sex;
    private int Age;
    private int Height;
    private int Weight;
    private String MemberName;
    private String Face;
    /**
     * The member's birth date is split into year, month and day ints, while ChildBirthDay below is
     * a single string.
     */
    private int BirthYear;
    private int BirthMonth;
    private int BirthDay;
    private int IsPregnant;
    private String ChildBirthDay;

    public int getMemberID() {
        return MemberID;
    }

    public void setMemberID(int memberID) {
        MemberID = memberID;
    }

    public int getIsAdmin() {
        return IsAdmin;
    }

    public void setIsAdmin(int isAdmin) {
        IsAdmin = isAdmin;
    }

    public int getSex() {
        return Sex;
    }

    public void setSex(int sex) {
        Sex = sex;
    }

    public int getAge() {
        return Age;
    }

    public void setAge(int age) {
        Age = age;
    }

    public int getHeight() {
        return Height;
    }

    public void setHeight(int height) {
        Height = height;
    }

    public int getWeight() {
        return Weight;
    }

    public void setWeight(int weight) {
        Weight = weight;
    }

    public String getMemberName() {
        return MemberName;
    }

    public void setMemberName(String memberName) {
        MemberName = memberName;
    }

    public String getFace() {
        return Face;
    }

    public void setFace(String face) {
        Face = face;
    }

    public int getBirthYear() {
        return BirthYear;
    }

    public void setBirthYear(int birthYear) {
        BirthYear = birthYear;
    }

    public int getBirthMonth() {
        return BirthMonth;
    }

    public void setBirthMonth(int birthMonth) {
        BirthMonth = birthMonth;
    }

    public int getBirthDay() {
        return BirthDay;
    }

    public void setBirthDay(int birthDay) {
        BirthDay = birthDay;
    }

    public int getIsPregnant() {
        return IsPregnant;
    }

    public void setIsPregnant(int isPregnant) {
        IsPregnant = isPregnant;
    }

    public String getChildBirthDay() {
        return ChildBirthDay;
    }

    public void setChildBirthDay(String childBirthDay) {
        ChildBirthDay = childBirthDay;
    }

    @Override
    public int describeContents() {
        // 0 means the Parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is six ints, two strings, four ints, one string. A new field must take the same
        // position here and in createFromParcel.
        dest.writeInt(this.MemberID);
        dest.writeInt(this.IsAdmin);
        dest.writeInt(this.Sex);
        dest.writeInt(this.Age);
        dest.writeInt(this.Height);
        dest.writeInt(this.Weight);
        dest.writeString(this.MemberName);
        dest.writeString(this.Face);
        dest.writeInt(this.BirthYear);
        dest.writeInt(this.BirthMonth);
        dest.writeInt(this.BirthDay);
        dest.writeInt(this.IsPregnant);
        dest.writeString(this.ChildBirthDay);
    }

    public static final Creator<MemberInfo> CREATOR = new Creator<MemberInfo>() {
        @Override
        public MemberInfo createFromParcel(Parcel source) {
            // Reads mirror the writes one for one. Because several neighbours are all ints, a
            // misplaced read would shift values, for example Sex into Age, with no error.
            MemberInfo bean = new MemberInfo();
            bean.setMemberID(source.readInt());
            bean.setIsAdmin(source.readInt());
            bean.setSex(source.readInt());
            bean.setAge(source.readInt());
            bean.setHeight(source.readInt());
            bean.setWeight(source.readInt());
            bean.setMemberName(source.readString());
            bean.setFace(source.readString());
            bean.setBirthYear(source.readInt());
            bean.setBirthMonth(source.readInt());
            bean.setBirthDay(source.readInt());
            bean.setIsPregnant(source.readInt());
            bean.setChildBirthDay(source.readString());
            return bean;
        }

        @Override
        public MemberInfo[] newArray(int size) {
            // Returns an array of the given size with every slot null.
            return new MemberInfo[size];
        }
    };
}
