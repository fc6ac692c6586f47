/*
 * Holds an image path plus an int saying whether the path is a URL or a file on storage, and can
 * be passed through an Android Parcel. writeToParcel and CREATOR handle the same two fields in the
 * same order.
 */
package com.calretor.medical.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PicInfo implements Parcelable{

	/**
	 * These are the intended values for urlOrFile, but the setter and constructor accept any int
	 * without checking it against them.
	 */
	public static final int PIC_URL = 0;
	public static final int PIC_SDFILE = 1;

	private String path;
	private int urlOrFile;

	public PicInfo() {
	}

	public String getPath() {
		return path;
	}

	public int getUrlOrFile() {
		return urlOrFile;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setUrlOrFile(int urlOrFile) {
		this.urlOrFile = urlOrFile;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The creator reads path first and then urlOrFile, so this write order must stay matched
		// to it.
		dest.writeString(path);
		dest.writeInt(urlOrFile);
	}

	public static final Parcelable.Creator<PicInfo> CREATOR = new Parcelable.Creator<PicInfo>() {

		@Override
		public PicInfo createFromParcel(Parcel source) {
			PicInfo info = new PicInfo();
			info.path = source.readString();
			info.urlOrFile = source.readInt();
			return info;
		}

		@Override
		public PicInfo[] newArray(int size) {
			return new PicInfo[size];
		}

	};

	public PicInfo(String path, int urlOrFile) {
		super();
		this.path = path;
		this.urlOrFile = urlOrFile;
	}



}
