/*
 * Parcelable medical record holding a topic, time, hospital, summary, title, an indicator's name,
 * value and date, a picture description, the member, a tag text with three tags, and a picture
 * string array. writeToParcel writes every field, and createFromParcel reads them back through the
 * setters in the same order. The picture array goes last as a count followed by the array when
 * non-empty.
 */
package com.calretor.medical.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MedicalRecordInfo implements Parcelable {

    /**
     * TopicID : 197
     * Time : 2017/11/1
     * MemberID : 115
     * NameID:''
     */

    private int TopicID;
    /**
     * Time and Date are kept as raw strings; nothing here parses them.
     */
    private String Time;
    private String Hospital;
    private String Summary;
    private String Title;

    private String Name;
    private String Value;
    private String Date;
    private String PicDes;
    private int MemberID;
    private String MemberName;
    /**
     * NameID is a String here, while the indicator classes use an int; the sample shows it empty.
     */
    private String NameID;
    private String TagDes;
    private String Tag1;
    private String Tag2;
    private String Tag3;

    public String getTagDes() {
        return TagDes;
    }

    public void setTagDes(String tagDes) {
        TagDes = tagDes;
    }

    public String getTag1() {
        return Tag1;
    }

    public void setTag1(String tag1) {
        Tag1 = tag1;
    }

    public String getTag2() {
        return Tag2;
    }

    public void setTag2(String tag2) {
        Tag2 = tag2;
    }

    public String getTag3() {
        return Tag3;
    }

    public void setTag3(String tag3) {
        Tag3 = tag3;
    }

    public String getNameID() {
        return NameID;
    }

    public void setNameID(String nameID) {
        NameID = nameID;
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

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getMemberName() {
        return MemberName;
    }

    public void setMemberName(String memberName) {
        MemberName = memberName;
    }

    /**
     * Declared partway down but written last in the Parcel, after Tag3.
     */
    private String[] Pics;

    public int getTopicID() {
        return TopicID;
    }

    public void setTopicID(int TopicID) {
        this.TopicID = TopicID;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String Time) {
        this.Time = Time;
    }

    public String getHospital() {
        return Hospital;
    }

    public void setHospital(String Hospital) {
        this.Hospital = Hospital;
    }

    public String getSummary() {
        return Summary;
    }

    public void setSummary(String Summary) {
        this.Summary = Summary;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getPicDes() {
        return PicDes;
    }

    public void setPicDes(String PicDes) {
        this.PicDes = PicDes;
    }

    public int getMemberID() {
        return MemberID;
    }

    public void setMemberID(int MemberID) {
        this.MemberID = MemberID;
    }

    public String[] getPics() {
        return Pics;
    }

    public void setPics(String[] Pics) {
        this.Pics = Pics;
    }

    @Override
    public int describeContents() {
        // 0 means the Parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Sequence is one int, eight strings, one int, six strings, then the picture count.
        // CREATOR must read the same sequence, or values shift into the wrong fields.
        dest.writeInt(this.TopicID);
        dest.writeString(this.Time);
        dest.writeString(this.Hospital);
        dest.writeString(this.Summary);
        dest.writeString(this.Title);
        dest.writeString(this.Name);
        dest.writeString(this.Value);
        dest.writeString(this.Date);
        dest.writeString(this.PicDes);
        dest.writeInt(this.MemberID);
        dest.writeString(this.MemberName);
        dest.writeString(this.NameID);
        dest.writeString(this.TagDes);
        dest.writeString(this.Tag1);
        dest.writeString(this.Tag2);
        dest.writeString(this.Tag3);
        // The count goes first so the reader can size the array before calling readStringArray.
        // For example, three pictures write 3 and then the array; none write 0 alone.
        if (Pics == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(Pics.length);
        }
        // An empty array writes only 0, just like null, so both come back as null. For example,
        // Pics = {} writes 0, and the reader leaves imgs null.
        if (Pics != null && Pics.length > 0) {
            dest.writeStringArray(this.Pics);
        }

    }

    public static final Creator<MedicalRecordInfo> CREATOR = new Creator<MedicalRecordInfo>() {
        @Override
        public MedicalRecordInfo createFromParcel(Parcel source) {
            // Each value is read in write order and stored through its setter.
            MedicalRecordInfo medicalRecord = new MedicalRecordInfo();
            medicalRecord.setTopicID(source.readInt());
            medicalRecord.setTime(source.readString());
            medicalRecord.setHospital(source.readString());
            medicalRecord.setSummary(source.readString());
            medicalRecord.setTitle(source.readString());
            medicalRecord.setName(source.readString());
            medicalRecord.setValue(source.readString());
            medicalRecord.setDate(source.readString());
            medicalRecord.setPicDes(source.readString());
            medicalRecord.setMemberID(source.readInt());
            medicalRecord.setMemberName(source.readString());
            medicalRecord.setNameID(source.readString());
            medicalRecord.setTagDes(source.readString());
            medicalRecord.setTag1(source.readString());
            medicalRecord.setTag2(source.readString());
            medicalRecord.setTag3(source.readString());
            // writeStringArray also stores its own length, and readStringArray(String[]) needs
            // that to match the array passed in. The count written earlier sizes imgs to that
            // length.
            int picNum = source.readInt();
            // Stays null when the count is 0 or less, so no array read is tried.
            String[] imgs = null;
            if (picNum > 0) {
                imgs = new String[picNum];
                source.readStringArray(imgs);
            }
            medicalRecord.setPics(imgs);
            return medicalRecord;
        }

        @Override
        public MedicalRecordInfo[] newArray(int size) {
            // Returns an array of the given size with every slot null.
            return new MedicalRecordInfo[size];
        }
    };
}
