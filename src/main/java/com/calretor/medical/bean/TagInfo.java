/*
 * Wraps one tag string so it can travel in an Android Parcel; only that string is written and read
 * back.
 */
package com.calretor.medical.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TagInfo implements Parcelable {

	private String Tag;

	public TagInfo(String tag) {
		super();
		Tag = tag;
	}

	public String getTag() {
		return Tag;
	}

	public void setTag(String tag) {
		Tag = tag;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Tag);
	}

	public static final Parcelable.Creator<TagInfo> CREATOR = new Parcelable.Creator<TagInfo>() {

		@Override
		public TagInfo createFromParcel(Parcel source) {
			// Uses the no-argument constructor declared at the end of the class, then sets the
			// field directly from the single string in the parcel.
			TagInfo info = new TagInfo();
			info.Tag = source.readString();
			return info;
		}

		@Override
		public TagInfo[] newArray(int size) {
			return new TagInfo[size];
		}

	};

	public TagInfo() {

	}

}
