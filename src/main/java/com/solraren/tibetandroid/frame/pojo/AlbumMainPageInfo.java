/*
 * Album data with its photos that can be passed between components as a Parcelable. The
 * constructor reads the fields in exactly the order writeToParcel writes them, and the CREATOR
 * wraps that constructor.
 */
package com.solraren.tibetandroid.frame.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An album with its photos (materials). Parcelable in a fixed field order; the materials come back
 * from a parcel as AlbumSubPageInfo.
 */
public class AlbumMainPageInfo implements Parcelable {

	private int album_id;
	private String album_name;
	private String description;
	private String top_image;
	private AlbumSubPageInfo[] materials;

	public AlbumMainPageInfo() {
	}

	/**
	 * The reads must match writeToParcel one for one; adding a field means adding it at the same
	 * place in both methods.
	 */
	public AlbumMainPageInfo(Parcel source) {
		album_id = source.readInt();
		album_name = source.readString();
		description = source.readString();
		top_image = source.readString();
		// createTypedArray rebuilds each element through AlbumSubPageInfo.CREATOR, and a null
		// array written by writeTypedArray comes back as null.
		materials = source.createTypedArray(AlbumSubPageInfo.CREATOR);
	}

	public int getAlbum_id() {
		return album_id;
	}

	public String getAlbum_name() {
		return album_name;
	}

	public String getDescription() {
		return description;
	}

	public String getTop_image() {
		return top_image;
	}

	public AlbumSubPageInfo[] getMaterials() {
		return materials;
	}

	public void setMaterials(AlbumSubPageInfo[] materials) {
		this.materials = materials;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(album_id);
		dest.writeString(album_name);
		dest.writeString(description);
		dest.writeString(top_image);
		// Each photo writes itself through its own writeToParcel with the same flags.
		dest.writeTypedArray(materials, flags);
	}

	/**
	 * Android looks up this CREATOR field when it reads the type back from a parcel.
	 */
	public static final Parcelable.Creator<AlbumMainPageInfo> CREATOR = new Parcelable.Creator<AlbumMainPageInfo>() {
		public AlbumMainPageInfo createFromParcel(Parcel source) {
			return new AlbumMainPageInfo(source);
		}

		public AlbumMainPageInfo[] newArray(int size) {
			return new AlbumMainPageInfo[size];
		}
	};
}
