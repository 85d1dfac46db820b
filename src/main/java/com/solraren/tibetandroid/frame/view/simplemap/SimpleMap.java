/*
 * Shows a bitmap map inside a SimpleMapPanel, with path and marker overlays kept aligned as the
 * map is scaled. The constructor stacks a RelativeLayout holding a background view, a PathView and
 * a marker container. setRootImage and resizeSimpleMap work out the displayed bitmap size from the
 * original image and the expected width or height, then rebuild markers and paths. Marker and path
 * coordinates are given in original-image pixels and multiplied by expected width over original
 * width. Tap, double-tap and long-press points from the panel are shifted into container space,
 * hit-tested against the marker container, and reported to the matching listener with that
 * marker's options.
 */
package com.solraren.tibetandroid.frame.view.simplemap;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.solraren.tibetandroid.frame.view.simplemap.marker.OnSimpleMapMarkerClickListener;
import com.solraren.tibetandroid.frame.view.simplemap.marker.OnSimpleMapMarkerDoubleClickListener;
import com.solraren.tibetandroid.frame.view.simplemap.marker.OnSimpleMapMarkerLongPressedListener;
import com.solraren.tibetandroid.frame.view.simplemap.marker.SimpleMapMarkerAdapter;
import com.solraren.tibetandroid.frame.view.simplemap.marker.SimpleMapMarkerContainer;
import com.solraren.tibetandroid.frame.view.simplemap.marker.SimpleMapMarkerOptions;
import com.solraren.tibetandroid.frame.view.simplemap.path.PathOptions;
import com.solraren.tibetandroid.frame.view.simplemap.path.PathView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SimpleMap {
    /**
     * The bitmap actually drawn, which is either the same instance as mOriginBgBitmap or a scaled
     * copy of it; keeping the original lets each rescale start from full resolution instead of
     * compounding earlier scaling.
     */
    private Bitmap mCurrBgBitmap = null;
    private Bitmap mOriginBgBitmap = null;

    /**
     * Zero means no size was requested. After a resize, the dimension that was not requested is
     * filled in from the aspect ratio, so both usually end up non-zero.
     */
    private int mExpectedImageWidth = 0;
    private int mExpectedImageHeight = 0;
    private int mOriginImageWidth;
    private int mOriginImageHeight;

    private SimpleMapUiSetting mUiSetting;
    private ViewGroup mContainer;
    private SimpleMapPanel mSimpleMapPanel;

    private View mMapView;
    private SimpleMapMarkerContainer mMarkerContainer;
    private PathView mPathView;
    // 事件
    private OnSimpleMapMarkerClickListener mMarkerClickListener;
    private OnSimpleMapMarkerDoubleClickListener mMarkerDoubleClickListener;
    private OnSimpleMapMarkerLongPressedListener mMarkerLongPressedListener;
    // Marker
    private SimpleMapMarkerAdapter mMarkerAdapter;
    // 除mMarkerHashMap, mMarkerList没有就不添加
    private Map<View, SimpleMapMarkerOptions> mMarkerHashMap = new HashMap<View, SimpleMapMarkerOptions>();
    /**
     * Holds the markers that produced a view, in insertion order. setRootImage and resizeSimpleMap
     * only check its size, while re-adding walks mMarkerHashMap.
     */
    private List<SimpleMapMarkerOptions> mMarkerList = new ArrayList<SimpleMapMarkerOptions>();

    /**
     * Children are added in this order, so markers draw above paths and paths draw above the map
     * background.
     */
    public SimpleMap(SimpleMapPanel simpleMapPanel) {
        mSimpleMapPanel = simpleMapPanel;

        // SimpleMapPanel->Container
        mContainer = new RelativeLayout(mSimpleMapPanel.getContext());
        mContainer.setLayoutParams(mSimpleMapPanel.generateDefaultLayoutParams());
        mSimpleMapPanel.addView(mContainer);

        // Container->mMapView(mMapView需要设置背景，所以一定会添加)
        mMapView = new View(mSimpleMapPanel.getContext());
        mMapView.setLayoutParams(mSimpleMapPanel.generateDefaultLayoutParams());
        mContainer.addView(mMapView);

        // Container->PathView
        mPathView = new PathView(mSimpleMapPanel.getContext());
        mPathView.setLayoutParams(mSimpleMapPanel.generateDefaultLayoutParams());
        mContainer.addView(mPathView);

        // Container->MarkerContainer
        mMarkerContainer = new SimpleMapMarkerContainer(mSimpleMapPanel.getContext());
        mMarkerContainer.setLayoutParams(mSimpleMapPanel.generateDefaultLayoutParams());
        mContainer.addView(mMarkerContainer);

        mUiSetting = new SimpleMapUiSetting();
    }

    public SimpleMapUiSetting getUiSetting() {
        return mUiSetting;
    }

    public void setOnMarkerClickListener(OnSimpleMapMarkerClickListener l) {
        mMarkerClickListener = l;
    }

    public void setOnMarkerDoubleClickListener(OnSimpleMapMarkerDoubleClickListener l) {
        mMarkerDoubleClickListener = l;
    }

    public void setOnMarkerLongPressedListener(OnSimpleMapMarkerLongPressedListener l) {
        mMarkerLongPressedListener = l;
    }

    public void setRootImage(Bitmap bm) {
        // Setting the same non-null bitmap again is skipped. Passing null still runs through,
        // clearing the background and setting the original sizes to 0.
        if (bm != null && mOriginBgBitmap == bm) {
            return;
        }
        mOriginBgBitmap = bm;
        mCurrBgBitmap = bm;

        setOriginRootImageWidth(bm != null ? bm.getWidth() : 0);
        setOriginRootImageHeight(bm != null ? bm.getHeight() : 0);
        // true makes the panel re-layout the container, since a new image can change its size.
        checkAndResizeRootImage(true);

        if (mMarkerList.size() > 0) {
            restoreAllMarkers();
        }
    }

    /**
     * 调整SimpleMap大小，包括地图大小，Marker大小，及路径大小等
     */
    public void resizeSimpleMap() {
        // Unlike setRootImage, this does not notify the panel's layout.
        checkAndResizeRootImage(false);

        // Markers are cleared and placed again so their positions pick up the new scale rate.
        mMarkerContainer.removeAllMarkers();
        if (mMarkerList.size() > 0) {
            restoreAllMarkers();
        }

        resizePath();
    }

    /**
     * 检查并重置RootImage
     *
     * 指定了期望高度或宽度时，图片按比例缩放到该大小
     *
     * 如果期望值为0，图片大小不变
     */
    private void checkAndResizeRootImage(boolean upadateLayout) {
        Drawable mapDr = null;
        if (hasMapImage()) {
            int expectedWidth = getOriginRootImageWidth();
            int expectedHeight = getOriginRootImageHeight();

            boolean needResize = false;
            // Expected height wins when both are set. For a 1000x500 original and expected height
            // 250, the scale is 0.5, so the width becomes 500 and is stored as the expected width.
            if (mExpectedImageHeight != 0) {// 那么指定高度
                // A resize happens only when the displayed bitmap's height differs from the
                // requested one.
                if (mExpectedImageHeight != getCurrRootImageHeight()) {
                    needResize = true;
                }
                float scale = (float) mExpectedImageHeight / expectedHeight;
                expectedHeight = mExpectedImageHeight;
                expectedWidth = (int) ((float) expectedWidth * scale);
                setExpectedRootImageWidth(expectedWidth);

            } else if (mExpectedImageWidth != 0) {// 那么指定宽度
                if (mExpectedImageWidth != getCurrRootImageWidth()) {
                    needResize = true;
                }
                float scale = (float) mExpectedImageWidth / expectedWidth;
                expectedWidth = mExpectedImageWidth;
                expectedHeight = (int) ((float) expectedHeight * scale);
                setExpectedRootImageHeight(expectedHeight);

            } else if (mExpectedImageWidth == 0 && mExpectedImageHeight == 0) {
                // 那么使用原始大小
                setExpectedRootImageWidth(expectedWidth);
                // With neither dimension set, the original size is recorded as expected. The next
                // call then takes the height branch with scale 1 and does not rescale.
                setExpectedRootImageHeight(expectedHeight);
            }

            if (needResize) {
                Bitmap old = mCurrBgBitmap;
                try {
                    // Scaling always starts from the original bitmap. If it throws, the previous
                    // bitmap stays displayed.
                    mCurrBgBitmap = Bitmap.createScaledBitmap(mOriginBgBitmap, expectedWidth, expectedHeight, false);
                } catch (Exception e) {
                }
                // The replaced bitmap is recycled only if it is not the original, because the
                // original is still needed for later rescaling.
                if (old != mCurrBgBitmap && old != mOriginBgBitmap) {
                    old.recycle();
                }
            }
            mapDr = new BitmapDrawable(mCurrBgBitmap);
        }
        // With no image this sets a null background, which clears the map.
        mMapView.setBackgroundDrawable(mapDr);
        // 影响布局，mContainer
        if (upadateLayout) {
            mSimpleMapPanel.onMapImageReset(mContainer);
            mSimpleMapPanel.onMapOrOuterBoundsChanged();
        }
    }

    public boolean hasMapImage() {
        return mCurrBgBitmap != null;
    }

    public int getCurrRootImageWidth() {
        return hasMapImage() ? mCurrBgBitmap.getWidth() : 0;
    }

    public int getCurrRootImageHeight() {
        return hasMapImage() ? mCurrBgBitmap.getHeight() : 0;
    }

    public int getOriginRootImageWidth() {
        return mOriginImageWidth;
    }

    private void setOriginRootImageWidth(int width) {
        mOriginImageWidth = width;
    }

    public int getOriginRootImageHeight() {
        return mOriginImageHeight;
    }

    private void setOriginRootImageHeight(int height) {
        mOriginImageHeight = height;
    }

    public int getExpectedRootImageWidth() {
        return mExpectedImageWidth;
    }

    public void setExpectedRootImageWidth(int width) {
        mExpectedImageWidth = width;
    }

    public int getExpectedRootImageHeight() {
        return mExpectedImageHeight;
    }

    public void setExpectedRootImageHeight(int height) {
        mExpectedImageHeight = height;
    }

    public void setMarkerAdapter(SimpleMapMarkerAdapter adapter) {
        mMarkerAdapter = adapter;
    }

    public void removeAllMarkers() {
        mMarkerList.clear();
        if (mMarkerHashMap != null) {
            mMarkerHashMap.clear();
        }
        mMarkerContainer.removeAllMarkers();
    }

    public void removeMarker(View marker) {
        mMarkerContainer.removeMarker(marker);
        // The view is the lookup key, so the options removed from the list are the ones recorded
        // when that view was created.
        SimpleMapMarkerOptions options = mMarkerHashMap.remove(marker);
        mMarkerList.remove(options);
    }

    /**
     * 添加Marker
     *
     * @return 添加的Marker视图，Null表示失败
     */
    public View addMarker(SimpleMapMarkerOptions marker) {
        // A returned view is recorded even when there is no map image yet; restoreAllMarkers
        // places it once an image is set.
        View markerView = addMarkerToView(marker);
        if (markerView != null) {
            mMarkerList.add(marker);
        }
        return markerView;
    }

    public Path addPath(PathOptions options) {
        // The rate is expected width divided by original width, for example 500 / 1000 = 0.5, so a
        // path point at x=400 is drawn at 200.
        float rate = (float) getExpectedRootImageWidth() / getOriginRootImageWidth();
        return mPathView.addPath(options, rate);
    }

    public void removePath(Path path) {
        mPathView.removePath(path);
    }

    public void resizePath() {
        // Reapplies the current rate to the existing paths after the map size changes.
        float rate = (float) getExpectedRootImageWidth() / getOriginRootImageWidth();
        mPathView.resizePath(rate);
    }

    /**
     * Returns true when the tap lands on a recorded marker, whether or not a click listener is
     * set.
     */
    public boolean dispatchOnSingleTapUp(float downX, float downY, MotionEvent e) {
        boolean isChild = false;

        float originalX = e.getX();
        float originalY = e.getY();

        // Panel scroll minus container left converts panel coordinates into container coordinates.
        // With scrollX 100 and container left 20, a down at x=50 maps to 130.
        float offsetX = mSimpleMapPanel.getScrollX() - mContainer.getLeft();
        float offsetY = mSimpleMapPanel.getScrollY() - mContainer.getTop();

        // 投射到与motionevent同样坐标系
        e.setLocation(downX, downY);
        // The event is reused as a scratch point, so the hit test uses downX/downY rather than the
        // event's own location.
        e.offsetLocation(offsetX, offsetY);

        float x = e.getX();
        float y = e.getY();

        // 投射到Container坐标系
        View child = mMarkerContainer.pointToChildView((int) x, (int) y);
        if (child != null && mMarkerHashMap.containsKey(child)) {
            isChild = true;
            SimpleMapMarkerOptions marker = mMarkerHashMap.get(child);
            if (mMarkerClickListener != null) {
                mMarkerClickListener.onSimpleMapMarkerClick(marker);
            }
        }

        // Puts the event's location back so the caller sees it unchanged.
        e.setLocation(originalX, originalY);
        return isChild;
    }

    /**
     * Uses the same mapping and hit test as dispatchOnSingleTapUp, but reports to the double-click
     * listener.
     */
    public boolean dispatchOnDoubleTap(float downX, float downY, MotionEvent e) {
        boolean isChild = false;

        float originalX = e.getX();
        float originalY = e.getY();

        float offsetX = mSimpleMapPanel.getScrollX() - mContainer.getLeft();
        float offsetY = mSimpleMapPanel.getScrollY() - mContainer.getTop();

        e.setLocation(downX, downY);
        e.offsetLocation(offsetX, offsetY);

        float x = e.getX();
        float y = e.getY();

        View child = mMarkerContainer.pointToChildView((int) x, (int) y);
        if (child != null && mMarkerHashMap.containsKey(child)) {
            isChild = true;
            SimpleMapMarkerOptions marker = mMarkerHashMap.get(child);
            if (mMarkerDoubleClickListener != null) {
                mMarkerDoubleClickListener.onSimpleMapMarkerDoubleClick(marker);
            }
        }

        e.setLocation(originalX, originalY);
        return isChild;
    }

    /**
     * Uses the same mapping and hit test as dispatchOnSingleTapUp, but reports to the long-press
     * listener.
     */
    public boolean dispatchOnLongPress(float downX, float downY, MotionEvent e) {
        boolean isChild = false;

        float originalX = e.getX();
        float originalY = e.getY();

        float offsetX = mSimpleMapPanel.getScrollX() - mContainer.getLeft();
        float offsetY = mSimpleMapPanel.getScrollY() - mContainer.getTop();

        e.setLocation(downX, downY);
        e.offsetLocation(offsetX, offsetY);

        float x = e.getX();
        float y = e.getY();

        View child = mMarkerContainer.pointToChildView((int) x, (int) y);
        if (child != null && mMarkerHashMap.containsKey(child)) {
            isChild = true;
            SimpleMapMarkerOptions marker = mMarkerHashMap.get(child);
            if (mMarkerLongPressedListener != null) {
                mMarkerLongPressedListener.onSimpleMapMarkerLongPressedListener(marker);
            }
        }

        e.setLocation(originalX, originalY);
        return isChild;
    }

    /** 将已记录的Marker视图重新添加到容器中 */
    private void restoreAllMarkers() {
        // Without an adapter or any recorded views there is nothing to place. Without an image the
        // container is emptied but nothing is added back.
        if (mMarkerHashMap.size() == 0 || mMarkerAdapter == null)
            return;

        mMarkerContainer.removeAllMarkers();
        if (!hasMapImage())
            return;

        // Views are re-added in the map's iteration order, which a HashMap does not tie to
        // insertion order.
        Set<View> set = mMarkerHashMap.keySet();
        Iterator<View> iterator = set.iterator();
        while (iterator.hasNext()) {
            View view = iterator.next();
            SimpleMapMarkerOptions markerOptions = mMarkerHashMap.get(view);
            addMarkerViewToView(view, markerOptions);
        }
    }

    /** 通过适配器创建Marker视图并记录，有地图图片时添加到容器中 */
    private View addMarkerToView(SimpleMapMarkerOptions marker) {
        View markerView = null;
        if (mMarkerAdapter != null && marker != null) {
            // Null comes back when the adapter or options is null, or when the adapter gives no
            // view; only then is the marker left unrecorded.
            if ((markerView = mMarkerAdapter.getMarker(marker)) == null) {
                return null;
            }
            mMarkerHashMap.put(markerView, marker);

            // Without an image the view is returned but not yet shown.
            if (hasMapImage()) {
                markerView = addMarkerViewToView(markerView, marker);
            }
        }
        return markerView;
    }

    private View addMarkerViewToView(View markerView, SimpleMapMarkerOptions marker) {
        if (markerView != null && marker != null) {
            // Uses the same rate as paths so markers and paths stay aligned; positions are given
            // in original-image pixels.
            float rate = (float) getExpectedRootImageWidth() / getOriginRootImageWidth();

            markerView.setTag(marker);
            // A missing position places the marker at 0,0, and a width or height of 0 or less
            // falls back to WRAP_CONTENT. The view's tag holds its options.
            mMarkerContainer.addMarker
                    (
                            markerView, (int) ((marker.getPosition() == null ? 0 : marker.getPosition().getX()) * rate),
                            (int) ((marker.getPosition() == null ? 0 : marker.getPosition().getY()) * rate),
                            marker.getWidth() > 0 ? marker.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT,
                            marker.getHeight() > 0 ? marker.getHeight() : ViewGroup.LayoutParams.WRAP_CONTENT,
                            marker.getPositionType()
                    );
        } else {
            markerView = null;
        }
        return markerView;
    }
}
