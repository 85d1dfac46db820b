/*
 * An ORMLite row that records whether one album has been read, keyed by a generated id.
 */
package com.solraren.tibetandroid.frame.pojo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Read mark of a whole album. The service queries the column albumId by name.
 */
@DatabaseTable(tableName = "ALBUM_READ_STATUS")
public class AlbumReadStatus {

	/**
	 * ORMLite fills this in on insert.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField
	private int albumId;
	@DatabaseField
	private boolean isRead;

	public int getAlbumId() {
		return albumId;
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
}
