/*
 * An ORMLite row that records whether one photo of one album has been read, keyed by a generated
 * id.
 */
package com.solraren.tibetandroid.frame.pojo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Read mark of one photo (itemId) of an album (albumId). The services query the columns albumId
 * and itemId by name.
 */
@DatabaseTable(tableName = "ALBUM_ITEM_READ_STATUS")
public class AlbumItemReadStatus {

	/**
	 * ORMLite assigns the id on insert, so one photo can have several rows unless callers look for
	 * the existing one first.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField
	private int albumId;
	@DatabaseField
	private int itemId;
	@DatabaseField
	private boolean isRead;

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
}
