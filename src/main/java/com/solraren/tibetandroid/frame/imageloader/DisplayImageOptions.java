/*
 * Immutable image display settings built through the nested Builder. build copies each builder
 * field into a final field, so later builder changes do not alter options already built. The
 * options also keep the builder itself, so getBuilder returns the live, still-mutable builder. The
 * package-private getters are visible only within this package.
 */
package com.solraren.tibetandroid.frame.imageloader;

import com.solraren.tibetandroid.frame.util.FileUtil;

import java.io.File;

/**
 * @className: DisplayImageOptions 
 */
public final class DisplayImageOptions {
	private final Builder builder;
	/**
	 * Boxed so that null can mean no stub image; isShowStubImage tests exactly that.
	 */
	private final Integer stubImage;
	private final boolean cacheInMemory;
	private final boolean cacheOnDisc;


	/**
	 * 缩略图宽高
	 */
	private final int thumWidth,thumHeight;
	private final File cacheThumDir;

	private final boolean isSidesHalfAngle;
	
	private DisplayImageOptions(Builder builder) {
		this.builder = builder;
		stubImage = builder.stubImage;
		cacheInMemory = builder.cacheInMemory;
		cacheOnDisc = builder.cacheOnDisc;
		thumWidth = builder.thumWidth;
		thumHeight = builder.thumHeight;
		cacheThumDir = builder.cacheThumDir;
		isSidesHalfAngle = builder.isSidesHalfAngle;
	}
	
	boolean isShowStubImage() {
		return stubImage != null;
	}
	Integer getStubImage() {
		return stubImage;
	}
	boolean isCacheInMemory() {
		return cacheInMemory;
	}
	boolean isCacheOnDisc() {
		return cacheOnDisc;
	}
	public int getThumWidth() {
		return thumWidth;
	}

	public int getThumHeight() {
		return thumHeight;
	}

	public File getCacheThumDir() {
		return cacheThumDir;
	}

	boolean isSidesHalfAngle(){
		return isSidesHalfAngle;
	}

	public Builder  getBuilder(){
		return builder;
	}
	public static class Builder {

		private Integer stubImage = null;
		private boolean cacheInMemory = false;
		private boolean cacheOnDisc = false;

		private int  thumWidth= 0,thumHeight= 0;
		private File cacheThumDir = null;

		private boolean isSidesHalfAngle = false;

		/**
		 * The int resource id is autoboxed into the Integer field.
		 */
		public Builder showStubImage(int stubImageRes) {
			this.stubImage = stubImageRes;
			return this;
		}
		
		public Builder cacheInMemory() {
			this.cacheInMemory = true;
			return this;
		}
		public Builder cacheOnDisc() {
			this.cacheOnDisc = true;
			return this;
		}

		public Builder setThumWidth(int thumWidth) {
			this.thumWidth = thumWidth;
			return this;
		}

		public Builder setThumHeight(int thumHeight) {
			this.thumHeight = thumHeight;
			return this;
		}

		public Builder setCacheThumDir(String cacheThumDir) {
			// Stores the File that FileUtil.getDirectory returns for the given path, not the
			// string.
			this.cacheThumDir = FileUtil.getDirectory(cacheThumDir);
			return this;
		}

		public Builder sidesHalfAngle(){
			isSidesHalfAngle = true;
			return this;
		}
		
		
		public DisplayImageOptions build() {
			return new DisplayImageOptions(this);
		}
	}
	
	/** Creates options appropriate for single displaying: */
	public static DisplayImageOptions createSimple() {
		// Result: disk and memory caching on, no stub, thumbnail sizes 0, no thumbnail directory,
		// and half-angle sides off.
		return new Builder().cacheOnDisc().cacheInMemory().build();
	}
}
