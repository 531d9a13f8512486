/*
 * Every scale change, from setScale, a pinch or a resize, goes through scaleAround. scaleAround
 * clamps the scale, keeps a focus point fixed and lays the children out again. Each onDraw asks
 * the selector for a level and draws the bitmaps it holds. Missing ones go to request, which
 * decodes them on a pool thread and posts each result back to the main thread. Because of this,
 * the bitmap maps and sets are only touched there. Touches pass through the pinch detector, then
 * trackTouch, which tells a drag from a tap. Until setSize gives a size, no tiles are requested,
 * only the downsample.
 */
package cn.dalrario.weinan.staticmap.tileview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import cn.dalrario.weinan.staticmap.tileview.detail.DetailLevel;
import cn.dalrario.weinan.staticmap.tileview.detail.DetailLevelSet;
import cn.dalrario.weinan.staticmap.tileview.graphics.BitmapDecoder;
import cn.dalrario.weinan.staticmap.tileview.graphics.BitmapDecoderAssets;
import cn.dalrario.weinan.staticmap.tileview.tiles.selector.TileSetSelector;
import cn.dalrario.weinan.staticmap.tileview.tiles.selector.TileSetSelectorMinimalUpScale;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Pannable, pinch-zoomable map drawn from image tiles. The map is setSize() pixels at scale 1;
 * the view scrolls over it at the current scale. Tiles of the detail level that the selector picks
 * for the scale are decoded off the main thread and drawn over the level's downsample image.
 * Markers and callouts are child views placed at coordinates in the space given by
 * defineRelativeBounds() (map pixels until it is called), shifted by their anchors times their
 * own size. A tap on the map itself closes the callouts.
 */
public class TileView extends ViewGroup {

    /**
     * Time in uptime milliseconds that a newly arrived bitmap takes to go from transparent to
     * opaque.
     */
    private static final int FADE_MILLIS = 200;

    private final DetailLevelSet detailLevels = new DetailLevelSet();
    private final TileSetSelector selector = new TileSetSelectorMinimalUpScale();
    /**
     * Not final, because setDecoder replaces it. request captures the decoder in use when each
     * decode starts.
     */
    private BitmapDecoder decoder = new BitmapDecoderAssets();

    /**
     * Bitmaps keyed by path, for the current level and only while in view. loadedAt uses the same
     * keys and records each bitmap's arrival time for the fade.
     */
    private final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
    private final Map<String, Long> loadedAt = new HashMap<String, Long>();
    /**
     * Paths whose decode is under way, so repeated draws before the result lands do not queue the
     * same path twice.
     */
    private final Set<String> pending = new HashSet<String>();
    /**
     * Paths whose decode returned null. They are skipped until resume() empties this set; clear()
     * leaves it alone.
     */
    private final Set<String> failed = new HashSet<String>();
    /**
     * Callouts always sit after all markers among the children, and a tap on the map removes
     * exactly these.
     */
    private final List<View> callouts = new ArrayList<View>();
    private final Handler handler = new Handler( Looper.getMainLooper() );
    /**
     * Filtering smooths bitmaps that are drawn at a size other than their own. The alpha is set
     * again for each bitmap to produce the fade.
     */
    private final Paint paint = new Paint( Paint.FILTER_BITMAP_FLAG );
    /**
     * One destination rectangle, set before each drawBitmap call, so no rectangle is allocated per
     * tile.
     */
    private final Rect dst = new Rect();
    private final Scroller scroller;
    private final ScaleGestureDetector scaleDetector;
    private final int touchSlop;

    private int baseWidth;
    private int baseHeight;
    private double scale = 1;
    /**
     * By default the scale is unbounded above and may reach zero below. onDraw draws nothing while
     * the scale is not positive.
     */
    private double minScale = 0;
    private double maxScale = Double.MAX_VALUE;
    private boolean scaleToFit;
    private boolean transitionsEnabled = true;
    /**
     * Anchors apply to markers added after they are set. Markers already placed keep the anchors
     * they were added with.
     */
    private float markerAnchorX;
    private float markerAnchorY;
    /**
     * A width or height of zero means no bounds have been set, and pixelX/pixelY then read
     * coordinates as map pixels.
     */
    private double boundsLeft;
    private double boundsTop;
    private double boundsWidth;
    private double boundsHeight;

    /**
     * The level drawn last. When the selector picks a different one, the held bitmaps are cleared
     * first.
     */
    private DetailLevel level;
    // Bumped whenever the held bitmaps are dropped, so late decodes for them are thrown away.
    private int generation;
    /**
     * Set by destroy(). It stops drawing and drops decodes that finish afterwards.
     */
    private boolean destroyed;

    /**
     * Midpoint of the fingers at the start of the gesture, checked against touchSlop.
     */
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    /**
     * True once the gesture is a drag or uses more than one finger. While true, the view
     * intercepts touches from its children, and lifting the finger does not count as a tap.
     */
    private boolean dragging;

    public TileView( Context context ) {
        super( context );
        setWillNotDraw( false );
        scroller = new Scroller( context );
        touchSlop = ViewConfiguration.get( context ).getScaledTouchSlop();
        // Each pinch step multiplies the current scale, so steps compound. For example, factors
        // 1.1 and then 1.2 from scale 1 give 1.32.
        scaleDetector = new ScaleGestureDetector( context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale( ScaleGestureDetector detector ) {
                scaleAround( scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY() );
                return true;
            }
        } );
    }

    public void addDetailLevel( float scale, String tilePattern, String downsample, int tileWidth, int tileHeight ) {
        detailLevels.addDetailLevel( new DetailLevel( scale, tilePattern, downsample, tileWidth, tileHeight ) );
        invalidate();
    }

    public void setSize( int width, int height ) {
        baseWidth = width;
        baseHeight = height;
        // Applies the current scale again, so the limits, scale-to-fit and the scroll range are
        // checked against the new size.
        setScale( scale );
    }

    public void setScaleToFit( boolean scaleToFit ) {
        this.scaleToFit = scaleToFit;
        setScale( scale );
    }

    public void setScaleLimits( double min, double max ) {
        minScale = min;
        maxScale = max;
        setScale( scale );
    }

    public void setMarkerAnchorPoints( float anchorX, float anchorY ) {
        markerAnchorX = anchorX;
        markerAnchorY = anchorY;
    }

    public void setTransitionsEnabled( boolean enabled ) {
        transitionsEnabled = enabled;
    }

    public void setDecoder( BitmapDecoder decoder ) {
        this.decoder = decoder;
        // clear() bumps the generation. Decodes started with the old decoder are then dropped when
        // they land, and the tiles are requested again from the new decoder.
        clear();
        invalidate();
    }

    /**
     * Sets the scale within the limits, keeping the middle of the view in place. With scale to fit
     * on, the map never gets smaller than the view.
     */
    public void setScale( double scale ) {
        scaleAround( scale, getWidth() / 2f, getHeight() / 2f );
    }

    public void defineRelativeBounds( double left, double top, double right, double bottom ) {
        boundsLeft = left;
        boundsTop = top;
        // For example, left 0 and right 1000 on a 2000-pixel map turn x 250 into map pixel 500.
        boundsWidth = right - left;
        boundsHeight = bottom - top;
        requestLayout();
    }

    public View addMarker( View view, double x, double y ) {
        // Inserting at the child count minus the callout count puts every marker before every
        // callout, so callouts are drawn on top. For example, with 5 children of which 2 are
        // callouts, the marker goes to index 3.
        addView( view, getChildCount() - callouts.size(), new Anchor( x, y, markerAnchorX, markerAnchorY ) );
        return view;
    }

    public View addCallout( View view, double x, double y, float anchorX, float anchorY ) {
        addView( view, new Anchor( x, y, anchorX, anchorY ) );
        callouts.add( view );
        return view;
    }

    public void moveToAndCenter( double x, double y ) {
        // Stops any slide in progress, so computeScroll does not override this jump.
        scroller.forceFinished( true );
        scrollTo( centredScrollX( x ), centredScrollY( y ) );
    }

    public void slideToAndCenter( double x, double y ) {
        scroller.forceFinished( true );
        // The target is computed at the current scale, and scrollTo clamps every frame. Near an
        // edge, the point therefore ends up off centre.
        scroller.startScroll( getScrollX(), getScrollY(), centredScrollX( x ) - getScrollX(), centredScrollY( y ) - getScrollY() );
        invalidate();
    }

    /**
     * Frees the tile bitmaps; they come back on the next draw or on resume().
     */
    public void clear() {
        // pending is emptied as well, so tiles whose late results get dropped can be requested
        // again.
        generation++;
        bitmaps.clear();
        loadedAt.clear();
        pending.clear();
    }

    public void resume() {
        failed.clear();
        invalidate();
    }

    public void destroy() {
        destroyed = true;
        clear();
        scroller.forceFinished( true );
        removeAllViews();
        callouts.clear();
    }

    @Override
    public void scrollTo( int x, int y ) {
        // The largest scroll that still keeps the map over the view. When the map is smaller than
        // the view this is 0. For example, a map 3000 wide at scale 0.5 in a 1080-wide view allows
        // at most 420.
        int maxX = Math.max( 0, scaledWidth() - getWidth() );
        int maxY = Math.max( 0, scaledHeight() - getHeight() );
        super.scrollTo( Math.max( 0, Math.min( x, maxX ) ), Math.max( 0, Math.min( y, maxY ) ) );
    }

    @Override
    public void computeScroll() {
        // Called while drawing. It keeps invalidating until the slide finishes.
        if ( scroller.computeScrollOffset() ) {
            scrollTo( scroller.getCurrX(), scroller.getCurrY() );
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged( int w, int h, int oldw, int oldh ) {
        super.onSizeChanged( w, h, oldw, oldh );
        // Applies the scale again with the top-left as focus, so the scroll origin stays put while
        // scale-to-fit and the scroll limits are checked against the new view size.
        scaleAround( scale, 0, 0 );
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
        // Children are measured without constraint, so markers and callouts take their natural
        // size whatever the view's size.
        int unspecified = MeasureSpec.makeMeasureSpec( 0, MeasureSpec.UNSPECIFIED );
        measureChildren( unspecified, unspecified );
        setMeasuredDimension( getDefaultSize( getSuggestedMinimumWidth(), widthMeasureSpec ),
                getDefaultSize( getSuggestedMinimumHeight(), heightMeasureSpec ) );
    }

    @Override
    protected void onLayout( boolean changed, int l, int t, int r, int b ) {
        for ( int i = 0; i < getChildCount(); i++ ) {
            View child = getChildAt( i );
            Anchor anchor = (Anchor) child.getLayoutParams();
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // A child's left edge is its map pixel times the scale, plus the anchor times its
            // width. For example, a 40-pixel marker with anchor -0.5 at map pixel 100 and scale 2
            // gets left 200 - 20 = 180. The view's scroll then moves the children along with the
            // tiles.
            int left = (int) Math.round( pixelX( anchor.x ) * scale + anchor.anchorX * w );
            int top = (int) Math.round( pixelY( anchor.y ) * scale + anchor.anchorY * h );
            child.layout( left, top, left + w, top + h );
        }
    }

    @Override
    protected void onDraw( Canvas canvas ) {
        DetailLevel current = selector.find( scale, detailLevels );
        if ( destroyed || current == null || scale <= 0 ) {
            return;
        }
        if ( current != level ) {
            clear();
            level = current;
        }
        Set<String> wanted = new HashSet<String>();
        boolean fading = false;
        String sample = current.getDownsample();
        // The downsample is stretched over the whole scaled map and drawn first, so tiles cover it
        // as they arrive.
        if ( sample != null && sample.length() > 0 ) {
            wanted.add( sample );
            dst.set( 0, 0, scaledWidth(), scaledHeight() );
            fading |= drawBitmap( canvas, sample );
        }
        // f turns this level's pixels into view pixels at the current scale.
        double f = scale / current.getScale();
        // Map size in this level's own pixels. For example, a 2000-pixel map at level scale 0.5 is
        // 1000 pixels wide.
        double levelWidth = baseWidth * current.getScale();
        double levelHeight = baseHeight * current.getScale();
        int tw = current.getTileWidth();
        int th = current.getTileHeight();
        // The last column is the lower of the level's last tile and the tile under the view's
        // right edge. The -1 stops an edge that falls exactly on a tile border from taking the
        // next tile. For example, tile 256, level 1000 wide, f 0.5, scroll 300, view 480: min(3,
        // 779/128 = 6) gives 3, and the first column is 300/128 = 2.
        int lastCol = Math.min( (int) Math.ceil( levelWidth / tw ) - 1, (int) ( ( getScrollX() + getWidth() - 1 ) / ( tw * f ) ) );
        int lastRow = Math.min( (int) Math.ceil( levelHeight / th ) - 1, (int) ( ( getScrollY() + getHeight() - 1 ) / ( th * f ) ) );
        for ( int row = (int) ( getScrollY() / ( th * f ) ); row <= lastRow; row++ ) {
            for ( int col = (int) ( getScrollX() / ( tw * f ) ); col <= lastCol; col++ ) {
                String path = current.getTilePath( col, row );
                wanted.add( path );
                // Edges are floored and ceiled so neighbouring tiles overlap instead of leaving
                // gaps. The last column stops at the level's edge; for example, column 3 ends at
                // min(1024, 1000) × 0.5 = 500.
                dst.set( (int) Math.floor( col * tw * f ), (int) Math.floor( row * th * f ),
                        (int) Math.ceil( Math.min( ( col + 1 ) * tw, levelWidth ) * f ),
                        (int) Math.ceil( Math.min( ( row + 1 ) * th, levelHeight ) * f ) );
                fading |= drawBitmap( canvas, path );
            }
        }
        // Tiles that went out of view are let go.
        bitmaps.keySet().retainAll( wanted );
        // loadedAt is trimmed in step with bitmaps, because drawBitmap reads it for every bitmap
        // held. A decode that lands for a tile already out of view is dropped on the next draw.
        loadedAt.keySet().retainAll( wanted );
        if ( fading ) {
            // Draws again while any bitmap is still fading in, so the fade moves forward every
            // frame.
            invalidate();
        }
    }

    /**
     * Draws the named bitmap into dst, or asks for it when it is not in yet. Returns whether it is
     * still fading in.
     */
    private boolean drawBitmap( Canvas canvas, String path ) {
        Bitmap bitmap = bitmaps.get( path );
        if ( bitmap == null ) {
            // request does nothing for paths that are pending or failed, so calling it on every
            // draw queues nothing twice.
            request( path );
            return false;
        }
        int alpha = 255;
        if ( transitionsEnabled ) {
            // Alpha grows linearly from arrival. For example, 100 ms after arrival gives 100 × 255
            // / 200 = 127. The time is always present here, because bitmaps and loadedAt are
            // filled, trimmed and cleared together.
            alpha = (int) Math.min( 255, ( SystemClock.uptimeMillis() - loadedAt.get( path ) ) * 255 / FADE_MILLIS );
        }
        paint.setAlpha( alpha );
        canvas.drawBitmap( bitmap, null, dst, paint );
        return alpha < 255;
    }

    private void request( final String path ) {
        if ( pending.contains( path ) || failed.contains( path ) ) {
            return;
        }
        pending.add( path );
        final int requestGeneration = generation;
        final BitmapDecoder requestDecoder = decoder;
        final Context context = getContext();
        AsyncTask.THREAD_POOL_EXECUTOR.execute( new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = requestDecoder.decode( path, context );
                handler.post( new Runnable() {
                    @Override
                    public void run() {
                        // Results for a destroyed view or an older generation are dropped without
                        // touching pending, which clear() has already emptied.
                        if ( destroyed || requestGeneration != generation ) {
                            return;
                        }
                        pending.remove( path );
                        if ( bitmap == null ) {
                            // The path is marked failed, so later draws do not request it again
                            // until resume().
                            failed.add( path );
                        } else {
                            bitmaps.put( path, bitmap );
                            loadedAt.put( path, SystemClock.uptimeMillis() );
                            invalidate();
                        }
                    }
                } );
            }
        } );
    }

    @Override
    public boolean dispatchTouchEvent( MotionEvent event ) {
        // The pinch detector sees every event, including those a child handles, and then normal
        // dispatch continues.
        scaleDetector.onTouchEvent( event );
        return super.dispatchTouchEvent( event );
    }

    @Override
    public boolean onInterceptTouchEvent( MotionEvent event ) {
        trackTouch( event );
        // Children keep taps. Once the gesture drags or a second finger comes down, the view takes
        // the rest of it.
        return dragging || event.getPointerCount() > 1;
    }

    @Override
    public boolean onTouchEvent( MotionEvent event ) {
        // The previous midpoint is saved before trackTouch overwrites it. Scrolling by old minus
        // new moves the map with the fingers: a 30-pixel move to the right scrolls 30 pixels to
        // the left.
        float x = lastX;
        float y = lastY;
        trackTouch( event );
        if ( event.getActionMasked() == MotionEvent.ACTION_MOVE && dragging ) {
            scrollBy( Math.round( x - lastX ), Math.round( y - lastY ) );
        } else if ( event.getActionMasked() == MotionEvent.ACTION_UP && !dragging ) {
            for ( View callout : callouts ) {
                removeView( callout );
            }
            callouts.clear();
        }
        return true;
    }

    /**
     * Keeps lastX/lastY at the middle of the fingers down and sets dragging once they have moved
     * past the touch slop or a second finger came down.
     */
    private void trackTouch( MotionEvent event ) {
        int action = event.getActionMasked();
        // On a pointer-up, the lifting finger is still in the event. It is left out so the
        // midpoint does not jump for the fingers that remain.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sumX = 0;
        float sumY = 0;
        int count = 0;
        for ( int i = 0; i < event.getPointerCount(); i++ ) {
            if ( i != skip ) {
                sumX += event.getX( i );
                sumY += event.getY( i );
                count++;
            }
        }
        lastX = sumX / count;
        lastY = sumY / count;
        // A new gesture stops any slide and resets the start point. A second finger coming down
        // counts as dragging at once.
        if ( action == MotionEvent.ACTION_DOWN ) {
            scroller.forceFinished( true );
            downX = lastX;
            downY = lastY;
            dragging = false;
        } else if ( action == MotionEvent.ACTION_POINTER_DOWN
                || Math.abs( lastX - downX ) > touchSlop || Math.abs( lastY - downY ) > touchSlop ) {
            dragging = true;
        }
    }

    private void scaleAround( double newScale, float focusX, float focusY ) {
        newScale = Math.min( maxScale, Math.max( minScale, newScale ) );
        if ( scaleToFit && baseWidth > 0 && baseHeight > 0 && getWidth() > 0 ) {
            // Scale-to-fit is applied after the limits, so it overrides maxScale. For example, a
            // 1080×1920 view over a 2000×3000 map needs at least max(0.54, 0.64) = 0.64.
            newScale = Math.max( newScale, Math.max( (double) getWidth() / baseWidth, (double) getHeight() / baseHeight ) );
        }
        // Finds the map point under the focus at the old scale and scrolls it back under the focus
        // at the new scale. For example, scale 1, scroll 100 and focus 200 give map point 300; at
        // scale 2 the scroll becomes 600 - 200 = 400, before clamping.
        double mapX = scale > 0 ? ( getScrollX() + focusX ) / scale : 0;
        double mapY = scale > 0 ? ( getScrollY() + focusY ) / scale : 0;
        scale = newScale;
        scrollTo( (int) Math.round( mapX * scale - focusX ), (int) Math.round( mapY * scale - focusY ) );
        requestLayout();
        invalidate();
    }

    private int centredScrollX( double x ) {
        // For example, map pixel 500 at scale 2 in a 1080-wide view gives 1000 - 540 = 460.
        return (int) Math.round( pixelX( x ) * scale - getWidth() / 2.0 );
    }

    private int centredScrollY( double y ) {
        return (int) Math.round( pixelY( y ) * scale - getHeight() / 2.0 );
    }

    private double pixelX( double x ) {
        return boundsWidth == 0 ? x : ( x - boundsLeft ) / boundsWidth * baseWidth;
    }

    private double pixelY( double y ) {
        return boundsHeight == 0 ? y : ( y - boundsTop ) / boundsHeight * baseHeight;
    }

    private int scaledWidth() {
        return (int) Math.round( baseWidth * scale );
    }

    private int scaledHeight() {
        return (int) Math.round( baseHeight * scale );
    }

    /**
     * Where a child sits: its coordinate and its anchor, as fractions of its own size.
     */
    private static class Anchor extends LayoutParams {
        final double x;
        final double y;
        final float anchorX;
        final float anchorY;

        Anchor( double x, double y, float anchorX, float anchorY ) {
            super( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
            this.x = x;
            this.y = y;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
        }
    }
}
