/*
 * A mutable RectF taken from a shared pool that can carry three constraints: a fixed aspect ratio,
 * a minimum size and clip bounds. Most edge-changing overrides let RectF change the edges first
 * and then call applyAspectConstraints, which works out an allowed width and height and hands them
 * to iSetEdgeSize. iSetEdgeSize resizes around an anchor point and moves the rectangle back inside
 * the clip bounds through iSetAspectRuleOffset. Instances come from the obtain factories and go
 * back through recycle, and reset clears their state; permanent instances refuse ordinary
 * recycling. Static fit helpers scale one size into another and center it.
 */
package geometry;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import ly.img.android.pesdk.utils.DebugUtils;
import ly.img.android.pesdk.utils.MathUtils;

import vd.Edge;

public class MultiRect extends RectF implements TransformNode, Recyclable{
    /**
     * Set by the obtainPermanent factories; while true, recycle only logs an error and keeps the
     * object out of the pool.
     */
    private boolean permanent=false;
    /**
     * Read only while clipEnabled is true; a null clip rect turns clipping off but leaves the old
     * bounds stored here.
     */
    private RectF clipBounds=new RectF();
    /**
     * Float.MIN_VALUE is the smallest positive float, not a negative bound; whether minSize
     * applies at all is decided by minSizeSet.
     */
    private float minSize=Float.MIN_VALUE;
    private boolean minSizeSet=false;
    private boolean clipEnabled=false;
    /**
     * Width divided by height; null means no fixed ratio, as hasAspectRatio tests.
     */
    private Double aspectRatio=null;
    /**
     * Used by the pool supplier and by CREATOR; other callers obtain instances through the static
     * factories.
     */
    protected MultiRect(){
    }

    public boolean isNotEmpty(){
        return !super.isEmpty();
    }
    /**
     * Takes an instance through the shared pool with the given pool and copies the edges and
     * constraints of toCopy into it.
     */
    public static MultiRect obtainCopy(Pool pool,MultiRect toCopy){
        MultiRect obtainFromPool=MultiRect.obtainFromPool(pool);
        obtainFromPool.copyFrom(toCopy);
        return obtainFromPool;
    }

    @Override
    public TransformNode getRecycler(){
        return recycler;
    }

    /**
     * Copies edges and constraint settings but not permanent, recycled or recycler; constraints
     * are reapplied at the end, so edges that broke them in toCopy come out adjusted.
     */
    public void copyFrom(MultiRect toCopy){
        super.set(toCopy);
        minSize=toCopy.minSize;
        clipEnabled=toCopy.clipEnabled;
        clipBounds.set(toCopy.clipBounds);
        minSizeSet=toCopy.minSizeSet;
        aspectRatio=toCopy.aspectRatio;
        applyAspectConstraints(null);
    }

    /**
     * Here and in the other RectF overrides, the returned flag comes from RectF before the
     * constraints move or resize the rectangle.
     */
    @Override
    public boolean setIntersect(RectF rectA,RectF rectB){
        boolean setIntersect=super.setIntersect(rectA,rectB);
        applyAspectConstraints(null);
        return setIntersect;
    }

    @Override
    public void sort(){
        super.sort();
        applyAspectConstraints(null);
    }

    @Override
    public void readFromParcel(Parcel in){
        super.readFromParcel(in);
        applyAspectConstraints(null);
    }

    /**
     * Zero width or height gives 0 instead of a division result; e.g. 200 by 100 gives 2.0, and
     * unsorted edges give a negative ratio.
     */
    public double getAspectRatio(){
        return width()==0.0f||height()==0.0f?0.0d:((double)width())/height();
    }

    // Exchanges the top and the bottom value.
    public void swapTopAndBottom(){
        set(getLeft(),getBottom(),getRight(),getTop());
    }

    @Override
    public boolean intersect(RectF other){
        boolean intersect=super.intersect(other);
        applyAspectConstraints(null);
        return intersect;
    }

    @Override
    public boolean intersect(float left,float top,float right,float bottom){
        boolean intersect=super.intersect(left,top,right,bottom);
        applyAspectConstraints(null);
        return intersect;
    }

    @Override
    public void inset(float dx,float dy){
        super.inset(dx,dy);
        applyAspectConstraints(null);
    }

    @Override
    public void union(float x,float y){
        super.union(x,y);
        applyAspectConstraints(null);
    }

    @Override
    public void union(RectF r){
        super.union(r);
        applyAspectConstraints(null);
    }

    @Override
    public void union(float left,float top,float right,float bottom){
        super.union(left,top,right,bottom);
        applyAspectConstraints(null);
    }

    /**
     * Shared pool behind every obtain factory; MultiRect::new supplies new instances, while
     * CREATOR builds its own outside the pool.
     */
    private static final ObjectPool<MultiRect> POOL=new ObjectPool<>(2000,MultiRect::new);
    /**
     * Guards recycle against releasing the same instance twice; reset sets it back to false.
     */
    private volatile boolean recycled=false;
    /**
     * Only stored by setRecycler and returned by getRecycler here.
     */
    private TransformNode recycler=null;

    /**
     * Permanent instances are refused by recycle; reset clears the flag again.
     */
    public static MultiRect obtainPermanent(){
        MultiRect obtainFromPool=POOL.obtain();
        obtainFromPool.permanent=true;
        return obtainFromPool;
    }

    public static MultiRect obtainPermanentWithBounds(float left,float top,float right,float bottom){
        MultiRect obtainWithBounds=MultiRect.obtainWithBounds(left,top,right,bottom);
        obtainWithBounds.permanent=true;
        return obtainWithBounds;
    }

    /**
     * Uses the default pool and always fits the inner size inside the outer size, centered.
     */
    public static MultiRect obtainFitted(double innerWidth,double innerHeight,double outerWidth,double outerHeight){
        return MultiRect.fitInto(MultiRect.obtainFromDefaultPool(),innerWidth,innerHeight,outerWidth,outerHeight);
    }

    public static MultiRect fitInto(MultiRect toFit,double innerWidth,double innetHeight,double outerWidth,double outerHeight){
        return MultiRect.fitInside(toFit,innerWidth,innetHeight,outerWidth,outerHeight,true);
    }

    /**
     * Sets the rectangle to the inner size scaled to the outer size and centered in it.
     * @param inside If true the result fits inside the outer size; else it fills the outer size
     * @return The given rectangle
     */
    public static MultiRect fitInside(MultiRect toFit,double innerWidth,double innerHeight,double outerWidth,double outerHeight,boolean inside){
        double width=innerWidth;
        double height=innerHeight;
        // A zero inner side gives an infinite scale, or NaN if the matching outer side is also
        // zero.
        double xScale=outerWidth/innerWidth;
        double yScale=outerHeight/innerHeight;
        // When both scales are positive infinity (both inner sides zero, outer sides positive),
        // the inner size is kept, so an empty rectangle ends up at the outer center.
        if(!(xScale==Double.POSITIVE_INFINITY&&yScale==Double.POSITIVE_INFINITY)){
            // Fitting inside uses the smaller scale and filling uses the larger; e.g. inner
            // 400x200 into outer 100x100 gives xScale 0.25 and yScale 0.5, so inside scales to
            // width and the size becomes 100x50.
            if(inside==(xScale<=yScale)){ //Scale to the outer width
                width=outerWidth;
                height=innerHeight*outerWidth/innerWidth;
            }else{ //Scale to the outer height
                width=innerWidth*outerHeight/innerHeight;
                height=outerHeight;
            }
        }
        double top=0.0d;
        double left=0.0d;
        // Continuing the example, width equals outerWidth exactly, so only top is centered:
        // (100-50)/2 = 25, giving 0,25,100,75; the last branch covers the case where the size was
        // left unscaled.
        if(width==outerWidth){ //center in the Y axis
            top=(outerHeight-height)/2;
        }else if(height==outerHeight){ //center in the X axis
            left=(outerWidth-width)/2;
        }else{ //center in the X and Y axis
            left=(outerWidth-width)/2;
            top=(outerHeight-height)/2;
        }
        // set reapplies the constraints of toFit, so a ratio, minimum size or clip on it can
        // change the fitted result.
        toFit.set((float)left,(float)top,(float)(left+width),(float)(top+height));
        return toFit;
    }

    /**
     * Widens the int sizes to double; unlike fitInto, it passes inside through.
     */
    public static MultiRect fitIntoInts(MultiRect toFit,int innerWidth,int innetHeight,int outerWidth,int outerHeight,boolean inside){
        return MultiRect.fitInside(toFit,innerWidth,innetHeight,outerWidth,outerHeight,inside);
    }

    /**
     * Moves the rectangle without resizing it, first shifting the target to stay within clipBounds
     * when clipping is on; e.g. clip 0..100, width 50, targetLeft 80 becomes 50, and a rectangle
     * larger than the clip can satisfy only one side.
     */
    private void iSetAspectRuleOffset(float targetLeft,float targetTop){
        if(this.clipEnabled){
            if(targetLeft<this.clipBounds.left){
                targetLeft=this.clipBounds.left;
            }else if(targetLeft+width()>this.clipBounds.right){
                targetLeft=this.clipBounds.right-width();
            }
            if(targetTop<this.clipBounds.top){
                targetTop=this.clipBounds.top;
            }else if(targetTop+height()>this.clipBounds.bottom){
                targetTop=this.clipBounds.bottom-height();
            }
        }
        // Calls RectF's offsetTo directly, because this class's offsetTo reapplies constraints,
        // which would lead straight back here.
        super.offsetTo(targetLeft,targetTop);
    }

    /**
     * Moves the rectangle, keeping its size, so the point of the named corner or side lands on
     * (newX,newY), or the center when toSet is null; e.g. a 40x20 rectangle with BOTTOM_RIGHT at
     * (100,50) gets its top left at (60,30).
     */
    private void iSetEdgeOffset(Edge toSet,float newX,float newY){
        float offsetX=width();
        float offsetY=height();
        if(toSet==null){
            // centerAt also goes through iSetAspectRuleOffset, so clipping applies here too.
            centerAt(newX,newY);
        }else{
            switch(toSet){
            case TOP_LEFT:
                iSetAspectRuleOffset(newX,newY);
                return;
            case TOP_RIGHT:
                iSetAspectRuleOffset(newX-offsetX,newY);
                return;
            case BOTTOM_LEFT:
                iSetAspectRuleOffset(newX,newY-offsetY);
                return;
            case BOTTOM_RIGHT:
                iSetAspectRuleOffset(newX-offsetX,newY-offsetY);
                return;
            case LEFT:
                iSetAspectRuleOffset(newX,newY-(offsetY/2.0f));
                return;
            case RIGHT:
                iSetAspectRuleOffset(newX-offsetX,newY-(offsetY/2.0f));
                return;
            case TOP:
                iSetAspectRuleOffset(newX-(offsetX/2.0f),newY);
                return;
            case BOTTOM:
                iSetAspectRuleOffset(newX-(offsetX/2.0f),newY-offsetY);
                return;
            default:
                break;
            }
            // Reached for any Edge constant other than the eight handled above.
            throw new RuntimeException("Edge: "+toSet.name()+" not supported by iSetEdgeOffset()");
        }
    }

    /**
     * Reads the anchor point Edge supplies for toSet (or the center when null), sets the new size
     * at the origin, then puts that point back where it was; e.g. null on 0,0,100,100 resized to
     * 40x20 gives 30,40,70,60.
     */
    private void iSetEdgeSize(Edge toSet,float newX,float newY){
        float anchorX=toSet!=null?toSet.anchorX(this):centerX();
        float anchorY=toSet!=null?toSet.anchorY(this):centerY();
        // Fields are written directly because set would run applyAspectConstraints again and
        // recurse.
        this.left=0.0f;
        this.right=newX;
        this.top=0.0f;
        this.bottom=newY;
        iSetEdgeOffset(toSet,anchorX,anchorY);
    }

    /**
     * value==value is false only for NaN.
     */
    private static boolean isFinite(float value){
        return value==value&&!Float.isInfinite(value);
    }

    /**
     * Computes the size the constraints allow and resizes around changedEdge's anchor, or the
     * center when null. It returns without change if any edge is NaN or infinite, or if no ratio,
     * clip or minimum size is set.
     */
    private void applyAspectConstraints(Edge changedEdge){
        if(!isFinite(this.top)||!isFinite(this.left)||!isFinite(this.right)||!isFinite(this.bottom)){
            return;
        }
        double targetWidth;
        double targetHeight;
        if(hasAspectRatio()){
            double width=width();
            double height=height();
            // A zero height gives an infinite ratio, so e.g. 100x0 collapses to 0x0 below; 0x0
            // gives NaN and leaves both sides as they are.
            double aspectRatio2=width/height;
            // Only one side shrinks to reach the ratio; e.g. ratio 2.0 on 100x100 gives
            // aspectRatio2 1.0, so height becomes 100/2 = 50 while width stays 100.
            if(this.aspectRatio>aspectRatio2){
                height=width/this.aspectRatio;
            }else if(this.aspectRatio<aspectRatio2){
                width=this.aspectRatio*height;
            }
            // The minimum applies to the shorter side and keeps the ratio; e.g. ratio 2.0 with
            // minSize 60 grows 100x50 to 120x60.
            if(this.minSizeSet){
                if(this.aspectRatio>=1.0d&&height<this.minSize){
                    width=this.aspectRatio*this.minSize;
                    height=this.minSize;
                }else if(this.aspectRatio<=1.0d&&width<this.minSize){
                    height=this.minSize/this.aspectRatio;
                    width=this.minSize;
                }
            }
            targetWidth=width;
            targetHeight=height;
            // Clipping runs after the minimum size, so the clip wins; e.g. ratio 2.0, clip 100x100
            // (clipRatio 1.0) and target 120x60 give 100x50.
            if(this.clipEnabled){
                double clipWidth=this.clipBounds.width();
                double clipHeight=this.clipBounds.height();
                double clipRatio=clipWidth/clipHeight;
                if(this.aspectRatio>=clipRatio&&targetWidth>clipWidth){
                    targetHeight=clipWidth/this.aspectRatio;
                    targetWidth=clipWidth;
                }else if(this.aspectRatio<=clipRatio&&targetHeight>clipHeight){
                    targetHeight=clipHeight;
                    targetWidth=this.aspectRatio*clipHeight;
                }
            }
        }else{
            // Without a ratio, each side is limited on its own; e.g. a clip of 100x80 turns 150x50
            // into 100x50.
            if(this.clipEnabled){
                if(this.minSizeSet){
                    targetWidth=MathUtils.clamp(width(),this.minSize,this.clipBounds.width());
                    targetHeight=MathUtils.clamp(height(),this.minSize,this.clipBounds.height());
                }else{
                    targetWidth=Math.min(width(),this.clipBounds.width());
                    targetHeight=Math.min(height(),this.clipBounds.height());
                }
            }else if(this.minSizeSet){
                targetWidth=Math.max(width(),this.minSize);
                targetHeight=Math.max(height(),this.minSize);
            }else{
                return;
            }
        }
        // Runs even if the size did not change, so with clipping on the rectangle is also pushed
        // back inside the clip bounds.
        iSetEdgeSize(changedEdge,(float)targetWidth,(float)targetHeight);
    }

    public static MultiRect obtainFromDefaultPool(){
        return POOL.obtain();
    }

    public static MultiRect obtainWithBounds(float left,float top,float right,float bottom){
        MultiRect obtainFromDefaultPool=
                MultiRect.obtainFromDefaultPool();
        obtainFromDefaultPool.set(left,top,right,bottom);
        return obtainFromDefaultPool;
    }

    public static MultiRect obtainWithIntBounds(int left,int top,int right,int bottom){
        return obtainWithBounds(left,top,right,bottom);
    }

    public static MultiRect obtainFromRect(Rect rect){
        MultiRect obtainFromDefaultPool=
                MultiRect.obtainFromDefaultPool();
        obtainFromDefaultPool.set(rect);
        return obtainFromDefaultPool;
    }

    public static MultiRect obtainFromRectF(RectF rect){
        MultiRect obtainFromDefaultPool=
                MultiRect.obtainFromDefaultPool();
        obtainFromDefaultPool.set(rect);
        return obtainFromDefaultPool;
    }

    public static MultiRect obtainFromMultiRect(MultiRect toCopy){
        MultiRect obtainFromDefaultPool=
                MultiRect.obtainFromDefaultPool();
        obtainFromDefaultPool.copyFrom(toCopy);
        return obtainFromDefaultPool;
    }

    public static MultiRect obtainEmpty(){
        return obtainWithBounds(0.0f,0.0f,0.0f,0.0f);
    }

    public static MultiRect obtainFromPool(Pool pool){
        return POOL.obtain(pool);
    }

    public static MultiRect obtainWithBoundsFrom(Pool pool,float left,float top,float right,float bottom){
        MultiRect obtainFromPool=obtainFromPool(pool);
        obtainFromPool.set(left,top,right,bottom);
        return obtainFromPool;
    }

    public static MultiRect obtainWithIntBoundsFrom(Pool pool,int left,int top,int right,int bottom){
        return obtainWithBoundsFrom(pool,left,top,right,bottom);
    }

    /**
     * Grows every side by delta, or shrinks them for a negative delta; e.g. 5 turns 0,0,10,10 into
     * -5,-5,15,15 before the constraints are reapplied.
     */
    public MultiRect expand(float delta){
        this.top-=delta;
        this.left-=delta;
        this.right+=delta;
        this.bottom+=delta;
        applyAspectConstraints(null);
        return this;
    }

    /**
     * Returns a Rect from RectUtils.obtain filled by RectF.roundOut; getRoundRect uses RectF.round
     * instead.
     */
    public Rect getRoundOutRect(){
        Rect obtainRect=RectUtils.obtain();
        super.roundOut(obtainRect);
        return obtainRect;
    }

    public MultiRect expandXY(float deltaX,float deltaY){
        this.top-=deltaY;
        this.left-=deltaX;
        this.right+=deltaX;
        this.bottom+=deltaY;
        applyAspectConstraints(null);
        return this;
    }

    public Rect getRoundRect(){
        Rect obtainRect=RectUtils.obtain();
        super.round(obtainRect);
        return obtainRect;
    }

    public MultiRect expandEdges(float leftDelta,float topDelta,float rightDelta,float bottomDelta){
        this.top-=topDelta;
        this.left-=leftDelta;
        this.right+=rightDelta;
        this.bottom+=bottomDelta;
        applyAspectConstraints(null);
        return this;
    }

    // Rounds left and top down and right and bottom up to whole numbers.
    public void roundOutToInts(){
        // Goes through set, so the constraints may move the rounded edges off whole numbers again.
        setInts((int)Math.floor(this.left),(int)Math.floor(this.top),(int)Math.ceil(this.right),(int)Math.ceil(this.bottom));
    }

    /**
     * Writes fields directly, so no constraint is reapplied; Math.round rounds halves up, e.g.
     * -2.5 becomes -2.
     */
    public void roundEdges(){
        this.left=Math.round(this.left);
        this.top=Math.round(this.top);
        this.right=Math.round(this.right);
        this.bottom=Math.round(this.bottom);
    }

    @Override
    public void finalize() throws Throwable{
        super.finalize();
        // Calls POOL.forget with this instance when the garbage collector finalizes it.
        POOL.forget(this);
    }

    public double getEffectiveAspectRatio(){
        return hasAspectRatio()?this.aspectRatio:getAspectRatio();
    }

    /**
     * scaleCentered already reapplies the constraints; they run a second time on its result here.
     */
    public MultiRect scaleAroundCenter(float scale){
        scaleCentered(scale,scale);
        applyAspectConstraints(null);
        return this;
    }

    /**
     * Scales the half sizes about the current center; e.g. 0,0,100,50 scaled by 2,2 gives
     * -50,-25,150,75.
     */
    public MultiRect scaleCentered(float scaleX,float scaleY){
        float width=(width()/2.0f)*scaleX;
        float height=(height()/2.0f)*scaleY;
        float centerX=centerX();
        float centerY=centerY();
        this.top=centerY-height;
        this.left=centerX-width;
        this.right=centerX+width;
        this.bottom=centerY+height;
        applyAspectConstraints(null);
        return this;
    }

    public float getBottom(){
        return this.bottom;
    }

    public float[] getEdgePoints(Edge edge){
        return edge.getPoints(this);
    }

    /**
     * Divides coordinates, so the rectangle also moves toward the origin; a zero divisor gives
     * infinite or NaN edges, which applyAspectConstraints then leaves alone.
     */
    public MultiRect divideBy(float divisor){
        this.top/=divisor;
        this.left/=divisor;
        this.right/=divisor;
        this.bottom/=divisor;
        applyAspectConstraints(null);
        return this;
    }

    /**
     * Scales about the origin, not the center; e.g. 10,10,20,20 by 2 gives 20,20,40,40.
     */
    public MultiRect scaleBy(float scaleX){
        this.top*=scaleX;
        this.left*=scaleX;
        this.right*=scaleX;
        this.bottom*=scaleX;
        applyAspectConstraints(null);
        return this;
    }

    public MultiRect getPoints(float[] points){
        return fillPoints(points,false);
    }

    public MultiRect scaleByXY(float scaleX,float scaleY){
        this.top*=scaleY;
        this.left*=scaleX;
        this.right*=scaleX;
        this.bottom*=scaleY;
        applyAspectConstraints(null);
        return this;
    }

    /**
     * Writes four x,y pairs, left-top, left-bottom, right-top, right-bottom, with top and bottom
     * swapped when invert is true; the array needs at least eight slots.
     */
    public MultiRect fillPoints(float[] pointsArray,boolean invert){
        float leftX=this.left;
        pointsArray[0]=leftX;
        pointsArray[1]=invert?this.bottom:this.top;
        pointsArray[2]=leftX;
        pointsArray[3]=invert?this.top:this.bottom;
        float rightX=this.right;
        pointsArray[4]=rightX;
        pointsArray[5]=invert?this.bottom:this.top;
        pointsArray[6]=rightX;
        pointsArray[7]=invert?this.top:this.bottom;
        return this;
    }

    /**
     * Goes through the overridden set, so constraints apply.
     */
    public void setInts(int left,int top,int right,int bottom){
        set(left,top,right,bottom);
    }

    /**
     * Writes the same corners as fillPoints in an order for rotation 0, 90, 180 or 270; e.g. at 90
     * without invert: right-bottom, left-bottom, right-top, left-top. Any other rotation leaves
     * the array untouched.
     */
    public MultiRect fillRotatedPoints(float[] pointsArray,boolean invert,int rotation){
        if(rotation!=0){
            if(rotation!=90){
                if(rotation!=180){
                    if(rotation==270){
                        float leftX=this.left;
                        pointsArray[0]=leftX;
                        pointsArray[1]=invert?this.top:this.bottom;
                        float rightX=this.right;
                        pointsArray[2]=rightX;
                        pointsArray[3]=invert?this.top:this.bottom;
                        pointsArray[4]=leftX;
                        pointsArray[5]=invert?this.bottom:this.top;
                        pointsArray[6]=rightX;
                        pointsArray[7]=invert?this.bottom:this.top;
                    }
                }else{
                    float rightX=this.right;
                    pointsArray[0]=rightX;
                    pointsArray[1]=invert?this.top:this.bottom;
                    pointsArray[2]=rightX;
                    pointsArray[3]=invert?this.bottom:this.top;
                    float leftX=this.left;
                    pointsArray[4]=leftX;
                    pointsArray[5]=invert?this.top:this.bottom;
                    pointsArray[6]=leftX;
                    pointsArray[7]=invert?this.bottom:this.top;
                }
            }else{
                float rightX=this.right;
                pointsArray[0]=rightX;
                pointsArray[1]=invert?this.top:this.bottom;
                float leftX=this.left;
                pointsArray[2]=leftX;
                pointsArray[3]=invert?this.top:this.bottom;
                pointsArray[4]=rightX;
                pointsArray[5]=invert?this.bottom:this.top;
                pointsArray[6]=leftX;
                pointsArray[7]=invert?this.bottom:this.top;
            }
        }else{
            fillPoints(pointsArray,invert);
        }
        return this;
    }

    public float getHeight(){
        return height();
    }

    public float getLeft(){
        return this.left;
    }

    public MultiRect setLeft(float left){
        // Only clamps against the clip's left; the ratio and minimum size are not reapplied until
        // the next call that runs applyAspectConstraints, and setTop, setRight and
        // setBottomLimited behave the same way.
        this.left=this.clipEnabled?Math.max(left,this.clipBounds.left):left;
        return this;
    }

    /**
     * Builds a rectangle of the given ratio around the current center whose shorter side matches
     * the current shorter side; e.g. 100x60 with ratio 2 becomes 120x60.
     */
    public void fitToAspect(double ratio){
        double min=Math.min(width(),height());
        double centerX=centerX();
        double centerY=centerY();
        double halfSize=min/2.0d;
        double width;
        double height;
        if(ratio>1.0d){
            width=halfSize*ratio;
            height=halfSize;
        }else{
            width=halfSize;
            height=halfSize/ratio;
        }
        set((float)(centerX-width),(float)(centerY-height),(float)(centerX+width),(float)(centerY+height));
    }

    public MultiRect setBottomLimited(float bottom){
        this.bottom=this.clipEnabled?Math.min(bottom,this.clipBounds.bottom):bottom;
        return this;
    }

    public MultiRect setCenter(float x,float y){
        centerAt(x,y);
        applyAspectConstraints(null);
        return this;
    }

    public float getRight(){
        return this.right;
    }

    public MultiRect setEdgeOffset(Edge toSet,float x,float y){
        iSetEdgeOffset(toSet,x,y);
        applyAspectConstraints(toSet);
        return this;
    }

    public float getTop(){
        return this.top;
    }

    /**
     * A null toSet throws NullPointerException at the switch; after the move, constraints are
     * anchored on toSet.opposite().
     */
    public MultiRect setEdgePosition(Edge toSet,float x,float y){
        switch(toSet){
        case TOP_LEFT:
            this.left=x;
            this.top=y;
            break;
        case TOP_RIGHT:
            this.right=x;
            this.top=y;
            break;
        case BOTTOM_LEFT:
            this.left=x;
            this.bottom=y;
            break;
        case BOTTOM_RIGHT:
            this.right=x;
            this.bottom=y;
            break;
        case LEFT:
            this.left=x;
            break;
        case RIGHT:
            this.right=x;
            break;
        case TOP:
            this.top=y;
            break;
        case BOTTOM:
            this.bottom=y;
            break;
        }
        applyAspectConstraints(toSet.opposite());
        return this;
    }

    public MultiRect setEdgePositionFromArray(Edge toSet,float[] value){
        // value[0] is taken as x and value[1] as y.
        setEdgePosition(toSet,value[0],value[1]);
        return this;
    }

    public MultiRect setAspectRatio(double aspectRatio){
        // fitToAspect runs before the new ratio is stored, so its set call applies any previous
        // ratio; the last line then applies the new one.
        fitToAspect(aspectRatio);
        this.aspectRatio=aspectRatio;
        applyAspectConstraints(null);
        return this;
    }

    public float getWidth(){
        return width();
    }

    public void setHeight(float height){
        // Keeps top and moves bottom, then reapplies constraints anchored on TOP_LEFT; setWidth
        // does the same with right.
        this.bottom=this.top+height;
        applyAspectConstraints(Edge.TOP_LEFT);
    }

    public boolean hasAspectRatio(){
        return this.aspectRatio!=null;
    }

    @Override
    public void onRecycled(){
    }

    /**
     * A null rect turns clipping off; otherwise the rectangle is resized and moved into the new
     * bounds at once.
     */
    public MultiRect setClipRect(Rect rect){
        boolean z=rect!=null;
        this.clipEnabled=z;
        if(z){
            this.clipBounds.set(rect);
        }
        applyAspectConstraints(null);
        return this;
    }

    public MultiRect setClipRectF(RectF rect){
        boolean z=rect!=null;
        this.clipEnabled=z;
        if(z){
            this.clipBounds.set(rect);
        }
        applyAspectConstraints(null);
        return this;
    }

    /**
     * Keeps the size and only respects the clip; setCenter also reapplies the size constraints.
     */
    public MultiRect centerAt(float x,float y){
        iSetAspectRuleOffset(x-(width()/2.0f),y-(height()/2.0f));
        return this;
    }

    /**
     * Only reset clears minSizeSet again.
     */
    public MultiRect setMinSize(float minSize){
        this.minSize=minSize;
        this.minSizeSet=true;
        applyAspectConstraints(null);
        return this;
    }

    public MultiRect setRight(float right){
        this.right=this.clipEnabled?Math.min(right,this.clipBounds.right):right;
        return this;
    }

    /**
     * Takes height before width, while iSetEdgeSize takes width first.
     */
    public void setEdgeSize(float height,float width,Edge changedEdge){
        iSetEdgeSize(changedEdge,width,height);
        applyAspectConstraints(changedEdge);
    }

    public MultiRect setTop(float top){
        this.top=this.clipEnabled?Math.max(top,this.clipBounds.top):top;
        return this;
    }

    public void setWidth(float width){
        this.right=this.left+width;
        applyAspectConstraints(Edge.TOP_LEFT);
    }

    // Writes the four corners clockwise, starting at the top left.
    public void fillCornerPoints(float[] points){
        float leftX=points[0]=this.left;
        float topY=points[1]=this.top;
        float rightX=points[2]=this.right;
        points[3]=topY;
        points[4]=rightX;
        float bottomY=points[5]=this.bottom;
        points[6]=leftX;
        points[7]=bottomY;
    }

    @Override
    public void recycle(){
        // Permanent instances and repeated calls only log an error with the creator's stack trace;
        // otherwise the flag is set and the instance goes back to POOL.
        if(this.permanent){
            Log.e("IllegalState","recycle of a permanent MultiRect is not allowed with recycle() use forcedRecycle() instead, "+
                    DebugUtils.getCreatorStackTrace());
        }else if(!this.recycled){
            this.recycled=true;
            POOL.release(this);
        }else{
            Log.e("IllegalState","MultiRect already recycled, "+DebugUtils.getCreatorStackTrace());
        }
    }

    @Override
    public void reset(){
        // Clears the edges and constraint flags, but clipBounds and recycler keep their values.
        float zero=0.0f;
        this.left=zero;
        this.bottom=zero;
        this.right=zero;
        this.top=zero;
        this.recycled=false;
        this.clipEnabled=false;
        this.minSize=Float.MIN_VALUE;
        this.minSizeSet=false;
        this.aspectRatio=null;
        this.permanent=false;
    }

    @Override
    public void set(float left,float top,float right,float bottom){
        super.set(left,top,right,bottom);
        applyAspectConstraints(null);
    }

    @Override
    public void set(Rect rect){
        super.set(rect);
        applyAspectConstraints(null);
    }

    @Override
    public void set(RectF rect){
        super.set(rect);
        applyAspectConstraints(null);
    }

    @Override
    public void setEmpty(){
        super.setEmpty();
        applyAspectConstraints(null);
    }

    @Override
    public void offsetTo(float newLeft,float newTop){
        // Clamps the target against the clip first, then reapplies the size constraints.
        iSetAspectRuleOffset(newLeft,newTop);
        applyAspectConstraints(null);
    }

    @Override
    public void offset(float dx,float dy){
        if(this.clipEnabled){
            // Each delta is cut so the moved rectangle stays inside the clip; e.g. clip right 100,
            // right 90 and dx 20 give dx 10.
            float fixX=this.right+dx>this.clipBounds.right?this.clipBounds.right-this.right:this.left+dx<this.clipBounds.left?this.clipBounds.left-this.left:dx;
            float fixY=this.bottom+dy>this.clipBounds.bottom?this.clipBounds.bottom-this.bottom:this.top+dy<this.clipBounds.top?this.clipBounds.top-this.top:dy;
            dx=fixX;
            dy=fixY;
        }
        super.offset(dx,dy);
        applyAspectConstraints(null);
    }

    @Override
    public void setRecycler(TransformNode recycler2){
        this.recycler=recycler2;
    }

    /**
     * Strict comparisons, so rectangles that only share an edge do not count as intersecting.
     */
    public boolean intersects(MultiRect other){
        return other.getLeft()<this.right&&this.left<other.getRight()&&other.getTop()<this.bottom
                &&this.top<other.getBottom();
    }

    public MultiRect mapBy(TransformMatrix matrix){
        matrix.mapRect(this);
        return this;
    }
    public static final Parcelable.Creator<MultiRect> CREATOR=new Parcelable.Creator<MultiRect>(){
        public MultiRect createFromParcel(Parcel in){
            // Built outside the pool with no constraints, so only the four edges read by
            // RectF.readFromParcel matter.
            MultiRect multiRect=new MultiRect();
            multiRect.readFromParcel(in);
            return multiRect;
        }

        public MultiRect[] newArray(int size){
            return new MultiRect[size];
        }
    };
}
