/*
 * Holds one album sub-page item and moves it across Android Parcels. The item has text fields,
 * image addresses, share and favorite data, a linked album id and count, and favorite, read-page
 * and read flags. writeToParcel and the Parcel constructor mirror each other: ints and strings go
 * in a fixed order, then the three flags travel as one boolean array. CREATOR rebuilds objects
 * through that constructor. The two orders must change together, or every field after the first
 * difference is read from the wrong slot.
 */
package com.solraren.tibetandroid.frame.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class AlbumSubPageInfo implements Parcelable {

	private int id;
	private String name;
	private String description;
	private String photographer;
	private String photo_place;
	private String display_number;
	private String small_image;
	private String big_image;
	private String share_link;
	private String favorite_id;
	private int associated_album_id;
	private int associated_album_count;
	private boolean is_favorite;
	/**
	 * Starts false for objects made with the no-argument constructor; the Parcel constructor
	 * replaces it with the parceled value.
	 */
	private boolean isReadStatusPage = false;
	private boolean isRead;

    public AlbumSubPageInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: the id, nine strings, the two album ints,
     * then the flag array.
     */
    public AlbumSubPageInfo(Parcel source) {
		id = source.readInt();
		name = source.readString();
		description = source.readString();
		photographer = source.readString();
		photo_place = source.readString();
		display_number = source.readString();
		small_image = source.readString();
		big_image = source.readString();
		share_link = source.readString();
		favorite_id = source.readString();
		associated_album_id = source.readInt();
		associated_album_count = source.readInt();
		// The length must stay 3 to match the array writeToParcel writes; Parcel.readBooleanArray
		// throws when the stored length differs.
		boolean[] array = new boolean[3];
		source.readBooleanArray(array);
		// Index 0 is is_favorite, 1 is isReadStatusPage and 2 is isRead, the same positions the
		// write side packs them into.
		is_favorite = array[0];
		isReadStatusPage = array[1];
		isRead = array[2];
    }

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPhotographer() {
		return photographer;
	}

	public void setPhotographer(String photographer) {
		this.photographer = photographer;
	}

	public String getPhoto_place() {
		return photo_place;
	}

	public void setPhoto_place(String photo_place) {
		this.photo_place = photo_place;
	}

	public String getDisplay_number() {
		return display_number;
	}

	public void setDisplay_number(String display_number) {
		this.display_number = display_number;
	}

	public String getSmall_image() {
		return small_image;
	}

	public void setSmall_image(String small_image) {
		this.small_image = small_image;
	}

	public String getBig_image() {
		return big_image;
	}

	public void setBig_image(String big_image) {
		this.big_image = big_image;
	}

	public String getShare_link() {
		return share_link;
	}

	public void setShare_link(String share_link) {
		this.share_link = share_link;
	}

	public String getFavorite_id() {
		return favorite_id;
	}

	public void setFavorite_id(String favorite_id) {
		this.favorite_id = favorite_id;
	}

	public int getAssociated_album_id() {
		return associated_album_id;
	}

	public void setAssociated_album_id(int associated_album_id) {
		this.associated_album_id = associated_album_id;
	}

	public int getAssociated_album_count() {
		return associated_album_count;
	}

	public void setAssociated_album_count(int associated_album_count) {
		this.associated_album_count = associated_album_count;
	}

	public boolean isIs_favorite() {
		return is_favorite;
	}

	public void setIs_favorite(boolean is_favorite) {
		this.is_favorite = is_favorite;
	}

	public boolean isReadStatusPage() {
		return isReadStatusPage;
	}

	public void setReadStatusPage(boolean isReadStatusPage) {
		this.isReadStatusPage = isReadStatusPage;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(photographer);
		dest.writeString(photo_place);
		dest.writeString(display_number);
		dest.writeString(small_image);
		dest.writeString(big_image);
		dest.writeString(share_link);
		dest.writeString(favorite_id);
		dest.writeInt(associated_album_id);
		dest.writeInt(associated_album_count);
		// Packs the three flags into one array in the order the Parcel constructor unpacks them.
		boolean[] array = new boolean[]{is_favorite, isReadStatusPage, isRead};
		dest.writeBooleanArray(array);
	}

	/**
	 * The Parcelable framework looks this up to rebuild objects. createFromParcel hands the Parcel
	 * to the reading constructor, and newArray returns an empty typed array of the requested size.
	 */
	public static final Parcelable.Creator<AlbumSubPageInfo> CREATOR = new Parcelable.Creator<AlbumSubPageInfo>() {
        public AlbumSubPageInfo createFromParcel(Parcel source) {
            return new AlbumSubPageInfo(source);
        }
 
        public AlbumSubPageInfo[] newArray(int size) {
            return new AlbumSubPageInfo[size];
        }
    };
}
