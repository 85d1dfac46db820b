/*
 * An album sub-page item as held in a favorites list. It reuses the parent's Parcel layout
 * unchanged and adds its own CREATOR, so unparceled objects come back as FavoritesAlbum rather
 * than the parent type.
 */
package com.solraren.tibetandroid.frame.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class FavoritesAlbum extends AlbumSubPageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public FavoritesAlbum() {
	}

	public FavoritesAlbum(Parcel source) {
		super(source);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	public static final Parcelable.Creator<FavoritesAlbum> CREATOR = new Parcelable.Creator<FavoritesAlbum>() {
		public FavoritesAlbum createFromParcel(Parcel source) {
			return new FavoritesAlbum(source);
		}

		public FavoritesAlbum[] newArray(int size) {
			return new FavoritesAlbum[size];
		}
	};
}
