/*
 * Extends the panorama library's hotspot with a free slot for any object, so a caller can link
 * each hotspot to its own data and read it back later.
 */
package com.solraren.tibetandroid.frame.pojo;

import com.tortelio.PLImage;
import com.tortelio.PLTexture;
import com.tortelio.hotspots.PLHotspot;

public class HLPLHotspot extends PLHotspot {

    /**
     * No constructor sets it, so it is null until setTag is called; this class does nothing else
     * with it.
     */
    private Object tag;

    public HLPLHotspot(long identifierValue, float atv, float ath) {
        super(identifierValue, atv, ath);
    }
    public HLPLHotspot(long identifierValue, PLImage image, float atv, float ath, float width, float height) {
        super(identifierValue, image, atv, ath, width, height);
    }
    public HLPLHotspot(long identifierValue, PLImage image, float atv, float ath) {
        super(identifierValue, image, atv, ath);
    }
    public HLPLHotspot(long identifierValue, PLTexture texture, float atv, float ath, float width, float height) {
        super(identifierValue, texture, atv, ath, width, height);
    }
    public HLPLHotspot(long identifierValue, PLTexture texture, float atv, float ath) {
        super(identifierValue, texture, atv, ath);
    }
    
    public Object getTag() {
      return tag;
    }
    
    public void setTag(Object tag) {
        this.tag = tag;
    }
}
