/*
 * A free-position layout that serves as both drag target and drag source for the items placed on a
 * label, and as the click listener of its own drag views. Index i of dragElements always pairs
 * with child view i. Every append, removal and reorder changes both in the same order. onDrop
 * grows the dropped item with an animation and then appends it. dragFromSource lifts the topmost
 * child under the touch and records it in chooseIndex. onSourceDrop, onDragFailure, onDragForceEnd
 * and the delete animation each settle that lifted item and reset chooseIndex. photoViewIndex
 * follows the optional photo container through these shifts. Border, background and photo-button
 * changes are sent to the GeneratorActivity when one is set.
 */
package pl.quanenex.kubus1.generator;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import pl.renvivo.drag.DragElement;
import pl.renvivo.drag.DragSource;
import pl.renvivo.drag.DragTarget;
import pl.renvivo.drag.DragView;
import pl.renvivo.drag.OccupyListener;
import pl.renvivo.drag.SourceClickListener;
import pl.renvivo.drag.SourceStageListener;
import pl.quanenex.kubus1.R;
import pl.quanenex.kubus1.view.DialogsCreator;
import pl.quanenex.kubus1.view.ViewWithBorder;

public class GeneratorKubusLabelViewContainer extends AbsoluteLayout
        implements DragSource,
        DragTarget,
        SourceClickListener,
        Animation.AnimationListener {

    /**
     * Once this many items are present, the grow path sends onFull to the occupy listener.
     */
    protected final int SOURCE_MAX_ELEMENTS = 100;

    /**
     * Kept parallel to the child views: element i describes child i.
     */
    protected ArrayList<DragElement> dragElements = new ArrayList<>();
    protected SourceStageListener sourceStageListener = null;
    protected OccupyListener occupyListener = null;
    protected SourceClickListener sourceDragLongClickListener = null;
    /**
     * Index of the child lifted by the current drag, or -1 when none. The removal and re-show
     * paths read it, so it must stay valid until the drag ends.
     */
    private int chooseIndex = -1;

    ViewGroup dragingLayout = null;

    /**
     * Drag view of the running animation. The delete path's onAnimationEnd reads it back, because
     * a listener gets no view.
     */
    DragView dragView = null;

    GeneratorActivity generatorActivity = null;

    protected float dragViewScale = 1;
    /**
     * Child index of the photo container, or -1 when no photo has been added. It is shifted down
     * whenever a lower index is removed.
     */
    protected int photoViewIndex = -1;
    /**
     * Index of the last item re-placed by an internal move, checked on click to tell whether the
     * photo was the one touched.
     */
    protected int lastItemSelected = -1;
    /**
     * Used for both the width and the height of the photo container.
     */
    protected final float IMAGE_VIEW_WIDTH_SCALE = 0.55f;
    /**
     * Snapshot of the photo container, used as the drag image of the photo item. It is recycled
     * whenever it is replaced or dropped.
     */
    protected Bitmap imageBitmap = null;

    public GeneratorKubusLabelViewContainer(Context context) {
        super(context);
        setUp();
    }

    public GeneratorKubusLabelViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public void setDragingLayout(ViewGroup secondlayout) {
        dragingLayout = secondlayout;
        setUp();
    }

    public void setActivity(GeneratorActivity generatorActivity) {
        this.generatorActivity = generatorActivity;
    }

    public boolean isEmpty() {
        return false;
    }

    public View getView() {
        return this;
    }

    protected void setUp() {
        setSourceClickListener(this);
    }

    /**
     * Removes by chooseIndex and ignores its argument, so callers must run it before chooseIndex
     * is reset.
     */
    public void removeDragElement(DragElement dragElement) {
        if (chooseIndex >= 0)
            dragElements.remove(chooseIndex);
    }

    /**
     * Hides the lifted child rather than removing it, so onDragForceEnd can show it again. The
     * returned element carries that view's last colour. For the photo item it instead carries a
     * snapshot, taken lazily, so the drag image shows the current photo.
     */
    public DragElement dragFromSource(float x, float y) {
        int i = getElementByLocation((int) x, (int) y);
        sendGeneratorBorderView(-1);
        DragElementKubus returnedElement = null;
        chooseIndex = i;
        if (i < 0) {
            return null;
        }

        hideView(i);
        returnedElement = (DragElementKubus) dragElements.get(i);
        if (i != photoViewIndex) {
            ViewWithBorder view;
            view = (ViewWithBorder) getChildAt(i);
            returnedElement.setColorFilter(view.getLastColorUsed());
        }
        else {
            if (imageBitmap == null) {
                setImageBitmap();
            }
            returnedElement.setBitmap(imageBitmap);
        }

        setElementPadings(i, (int) x, (int) y);
        return returnedElement;
    }

    /**
     * sendGeneratorImageAdderState(true) also resets photoViewIndex, so after this call the photo
     * can be added again.
     */
    public void removeViewsFromContainer() {
        sendGeneratorImageAdderState(true);
        sendGeneratorBorderView(-1);
        if (imageBitmap != null)
            imageBitmap.recycle();
        imageBitmap = null;
        chooseIndex = -1;
        removeAllViews();
        dragElements.clear();
    }

    /**
     * Stores where the child's top-left lies relative to the touch. A child whose hit rect starts
     * at (40,60), touched at (50,90), gets paddings (-10,-30).
     */
    private void setElementPadings(int i, int viewX, int viewY) {
        View view = getChildAt(i);
        Rect rect = new Rect();
        view.getHitRect(rect);

        DragElement dragElement = dragElements.get(i);
        dragElement.leftPading = rect.left - viewX;
        dragElement.topPading = rect.top - viewY;

    }

    public void setSourceStageListener(SourceStageListener sourceStageListener) {
        this.sourceStageListener = sourceStageListener;

    }

    public SourceStageListener getSourceStageListener() {
        return sourceStageListener;
    }

    public boolean isFull() {
        return dragElements.size() >= SOURCE_MAX_ELEMENTS;
    }

    public void chooseDragElementToDraging(DragElement dragElement) {

    }

    /**
     * The element left the label for another target: it goes from the label just as after a failed
     * drop, with photoViewIndex kept in step.
     */
    public boolean onDragSuccess(int x, int y, DragTarget dragTarget,
                                 DragView dragView) {
        // The element left the label for another target: it goes from the label just as after a
        // failed drop, with photoViewIndex kept in step.
        return onDragFailure(x, y, dragView);
    }

    /**
     * Removing the photo clears its index and snapshot and re-enables the photo button. Removing a
     * lower item moves the photo index down by one: photo at 3, item 1 removed, photo now at 2.
     */
    public boolean onDragFailure(int x, int y, DragView dragView) {
        removeDragElement(dragView.getDragElement());
        removeViewFromContainer(chooseIndex);
        if (chooseIndex == photoViewIndex) {
            sendGeneratorImageAdderState(true);
            imageBitmap.recycle();
            imageBitmap = null;
        } else if (chooseIndex < photoViewIndex) {
            photoViewIndex--;
        }
        chooseIndex = -1;
        sendListenerOccupyMessageIfNeeded(false);
        return false;
    }

    /**
     * The drag was cancelled, so the hidden child is made visible again and stays in place.
     */
    public void onDragForceEnd(DragView dragView) {
        showView(chooseIndex);
        chooseIndex = -1;
    }

    /**
     * An item moved inside the label is taken out and appended again with the same view object. It
     * therefore ends up last, which means drawn on top and found first by getElementByLocation.
     * lastChooseView is read before removeViewFromContainer, because the index no longer points at
     * it afterwards.
     */
    public boolean onSourceDrop(int x, int y, DragView dragView,
                                int dropPositionX, int dropPositionY) {
        View lastChooseView = null;
        if (chooseIndex >= 0) {
            dragElements.remove(chooseIndex);
            lastChooseView = getChildAt(chooseIndex);
            removeViewFromContainer(chooseIndex);
        }
        addDragElement(dragView.getDragElement());
        setViewPositionLikeDragView(dragView, lastChooseView);
        dragView.remove();
        // Other items get the border. Items that sat below the photo shift its index down. The
        // photo itself is now the last index.
        if (chooseIndex != photoViewIndex) { // standardowe elementy
            sendGeneratorBorderView(dragElements.size() - 1);
            if (chooseIndex < photoViewIndex) {
                photoViewIndex--;
            }
        } else {
            photoViewIndex = dragElements.size() - 1;
        }

        lastItemSelected = dragElements.size() - 1;
        chooseIndex = -1;
        return true;
    }

    /**
     * Places the view where the drag view currently sits, in this layout's coordinates. With the
     * container at (10,50) and the drag view at (110,150) in the window, the view goes to
     * (100,100).
     */
    private void setViewPositionLikeDragView(DragView dragView, View view) {
        int pos[] = new int[2];
        getLocationInWindow(pos);
        int pos2[] = new int[2];
        dragView.getLocationInWindow(pos2);
        changeViewPositionAndAdd(view, pos2[0] - pos[0], pos2[1] - pos[1]);
    }

    /**
     * A negative index clears the border. Otherwise the child's changingColor flag is copied from
     * its element before the view is handed to the activity.
     */
    protected void sendGeneratorBorderView(int selectedViewToDraging) {
        if (generatorActivity != null) {
            if (selectedViewToDraging < 0) {
                generatorActivity.setBorderedView(null);
            } else {
                ViewWithBorder view = (ViewWithBorder) getChildAt(selectedViewToDraging);
                DragElementKubus drawElement = (DragElementKubus) dragElements
                        .get(selectedViewToDraging);
                view.setChangingColor(drawElement.changingColor);
                generatorActivity.setBorderedView(view);
            }
        }
    }

    /**
     * Passing true means no photo is present: the index is reset and the activity's photo button
     * is enabled. Passing false disables the button while a photo container exists.
     */
    protected void sendGeneratorImageAdderState(boolean state) {
        if (state)
            photoViewIndex = -1;
        if (generatorActivity != null) {
            generatorActivity.setImageButtonAdderEnable(state);
        }
    }

    private ImageView getUserImageFromContainer(View viewContainer) {
        RelativeLayout rl = (RelativeLayout) viewContainer;
        return (ImageView) rl
                .findViewById(R.id.added_foto_container);

    }

    /**
     * Does nothing until addPhotoView has run. After setting the image, it retakes the snapshot so
     * later drags show the new photo.
     */
    public void setImageUserBitmap(Bitmap bitmap) {
        if (photoViewIndex >= 0) {
            ImageView image = getUserImageFromContainer(getChildAt(photoViewIndex));
            image.setImageBitmap(bitmap);
            setImageBitmap();
        }
    }

    private void changeBackground(DragElementKubus drawElement) {
        if(generatorActivity != null)
            generatorActivity.setBackgroundForLabel(drawElement
                    .getBackgroundIdentifier());

    }

    /**
     * Background items never become children: they only change the label background, and the drop
     * reports false. Other items are placed only when the grow animation ends.
     */
    public boolean onDrop(int x, int y, DragView dragView) {
        DragElementKubus drop = (DragElementKubus) dragView
                .getDragElement();
        if (drop.isBackground()) {
            changeBackground(drop);
            return false;
        }

        int[] position = changeDropPositionByPadingAndScale(dragViewScale, dragView.getDragElement(), x,
                y);
        animateGrowing(dragView, dragViewScale, position);
        drop.setDrawViewBitmapScale(dragViewScale);

        return true;
    }

    /**
     * The animation factor is the target scale over the drag view's current scale. Going from 0.5
     * to 1 gives 2, pivoting on the drag view's centre for 500 ms.
     */
    public void animateGrowing(final DragView dragView, float scale,
                               final int[] position) {
        final float oldScale = dragView.getDragElement().getDrawViewBitmapScale();
        float scale1 = scale / (oldScale);
        ScaleAnimation animation = new ScaleAnimation(1, scale1, 1, scale1,
                dragView.getWidth() / 2, dragView.getHeight() / 2);
        animation.setDuration(500);
        this.dragView = dragView;
        Animation.AnimationListener listaner = new Animation.AnimationListener() {
            public void onAnimationStart(Animation arg0) {
            }

            public void onAnimationRepeat(Animation arg0) {
            }

            // The element and view are appended only when the animation ends, so both lists stay
            // aligned at the last index; each animation adds its own drag view, and then the
            // count is checked for full.
            public void onAnimationEnd(Animation arg0) {
                dragView.remove();
                addDragElement(dragView.getDragElement());
                addView(dragElements.size() - 1, position[0], position[1],
                        false);
                sendListenerOccupyMessageIfNeeded(true);

                sendGeneratorBorderView(dragElements.size() - 1);
            }
        };
        animation.setAnimationListener(listaner);
        dragView.startAnimation(animation);
    }

    /**
     * When the scales differ, the position moves by half the size change so the centre stays put.
     * For a bitmap 100 wide going from scale 0.5 to 1, x moves by 100*(0.5-1)/2 = -25. The int
     * array's += truncates the fraction.
     */
    protected int[] changeDropPositionByPadingAndScale(float viewScale,
                                                       DragElement dragElement, int x, int y) {
        int dropPosition[] = new int[2];
        dropPosition[0] = dragElement.getDragViewLeftPading() + x;
        dropPosition[1] = dragElement.getDragViewTopPading() + y;
        if (viewScale != dragElement.getDrawViewBitmapScale()) {
            float dragElementBitmapWidth=dragElement.getElementBitmap().getWidth()*(dragElement.getDrawViewBitmapScale() - viewScale )/2;
            dropPosition[0] += dragElementBitmapWidth;
            float dragElementBitmapHeight=dragElement.getElementBitmap().getHeight()*(dragElement.getDrawViewBitmapScale() - viewScale )/2;
            dropPosition[1] += dragElementBitmapHeight;
        }
        return dropPosition;
    }

    /**
     * Checked after an addition for full and after a removal for empty, and only when a listener
     * is set.
     */
    protected void sendListenerOccupyMessageIfNeeded(boolean increasing) {
        if (occupyListener != null) {
            if (increasing) {
                if (isFull())
                    occupyListener.onFull();
            } else {
                if (isEmpty())
                    occupyListener.onEmpty();
            }
        }
    }

    public void addDragElement(DragElement dragElement) {
        dragElements.add(dragElement);
    }

    /**
     * Searches from the last child down, so where items overlap, the one drawn on top wins. If
     * children 0 and 2 both contain the point, 2 is returned.
     */
    private int getElementByLocation(int x, int y) {
        for (int i = dragElements.size() - 1; i >= 0; i--) {
            View view = getChildAt(i);
            Rect rect = new Rect();
            view.getHitRect(rect);
            if (rect.contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    public void setOccupyListener(OccupyListener occupyListener) {
        this.occupyListener = occupyListener;
    }

    public OccupyListener getOccupyListener() {
        return occupyListener;
    }

    public ViewGroup getDragingLayout() {
        return dragingLayout;
    }

    /**
     * Builds a bordered child from element i's bitmap at (x, y). Callers pass the index of an
     * element already in the list, so view and element land at the same position.
     */
    protected void addView(int i, int x, int y, boolean changeActiveImage) {
        DragElement de = dragElements.get(i);
        final ViewWithBorder childView = new ViewWithBorder(getContext());
        LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) childView
                .getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new AbsoluteLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    x, y);
        } else {
            layoutParams.x = (x);
            layoutParams.y = (y);
        }

        childView.setLayoutParams(layoutParams);
        childView.setImageBitmap(de.getElementBitmap());
        addView(childView);

    }

    /**
     * Reused when an item is moved inside the label. The view was hidden during the drag, so it is
     * made visible as it is re-added at the end.
     */
    protected void changeViewPositionAndAdd(final View view, int x, int y) {
        LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) view
                .getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new AbsoluteLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    x, y);
        } else {
            layoutParams.x = (x);
            layoutParams.y = (y);
        }
        view.setLayoutParams(layoutParams);
        view.setVisibility(View.VISIBLE);
        addView(view);

    }

    protected void removeViewFromContainer(int i) {
        removeViewAt(i);
    }

    protected void hideView(int choosedIndex) {
        View view = getChildAt(choosedIndex);
        view.setVisibility(View.INVISIBLE);

    }

    protected void showView(int choosedIndex) {
        View view = getChildAt(choosedIndex);
        view.setVisibility(View.VISIBLE);

    }

    public void setSourceClickListener(SourceClickListener sourceDragLongClickListener) {
        this.sourceDragLongClickListener = sourceDragLongClickListener;

    }

    public SourceClickListener getSourceClickListener() {
        return sourceDragLongClickListener;
    }

    /**
     * On a long click on a lifted item, asks whether to delete it. Closing discards the drag view
     * and reveals the hidden child. Accepting shrinks the drag view to nothing over 1000 ms with
     * this container as listener, so onAnimationEnd below performs the removal.
     */
    public boolean onSourceDragViewLongClick(final DragView dragView,
                                             final DragSource dragSource) {
        final Dialog dialog = DialogsCreator.createCloudDialog(getContext(), "Czy chcesz usunąć?",
                false, false,true);
        Button dialog_close=DialogsCreator.getCloudDialogButtonClose(dialog);
        Button get_accept=DialogsCreator.getCloudDialogButtonAccept(dialog);

        final GeneratorKubusLabelViewContainer container = this;
        dialog_close.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                dragView.remove();
                showView(chooseIndex);
                chooseIndex = -1;
            }
        });

        get_accept.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ScaleAnimation animation = new ScaleAnimation(1, 0, 1, 0,
                        dragView.getWidth() / 2, dragView.getHeight() / 2);
                animation.setDuration(1000);
                animation.setAnimationListener(container);
                container.dragView = dragView;
                container.dragView.startAnimation(animation);
                dialog.dismiss();
            }
        });
        dialog.show();
        return true;
    }

    /**
     * Only the delete animation uses this container as listener, since the grow animation has its
     * own. It applies the same bookkeeping as onDragFailure and then removes the drag view.
     */
    public void onAnimationEnd(Animation arg0) {
        removeDragElement(dragView.getDragElement());
        removeViewFromContainer(chooseIndex);
        if (chooseIndex == photoViewIndex) {
            sendGeneratorImageAdderState(true);
            imageBitmap.recycle();
            imageBitmap = null;
        } else {
            if (chooseIndex < photoViewIndex) {
                photoViewIndex--;
            }
        }
        chooseIndex = -1;
        sendListenerOccupyMessageIfNeeded(false);
        if (dragView != null)
            dragView.remove();
    }

    public void onAnimationRepeat(Animation arg0) {
    }

    public void onAnimationStart(Animation arg0) {
    }

    /**
     * Hands the tap to the activity only when a photo exists and the last item moved was that
     * photo.
     */
    public boolean onSourceDragViewClick(DragView dragView,
                                         DragSource dragSource) {
        if (photoViewIndex >= 0 && lastItemSelected == photoViewIndex) {
            generatorActivity.userImageClick();
        }

        return false;
    }

    /**
     * Adds the photo container at most once. Its size is 55% of the layout in each direction, and
     * it sits 100 px above the bottom-right. In a 400x600 layout it is 220x330 at (180,170). Its
     * element is appended with it so the two lists stay aligned.
     */
    public void addPhotoView() {
        if (photoViewIndex < 0) {
            RelativeLayout rl = (RelativeLayout) inflate(getContext(),
                    R.layout.photo_layout, null);
            int x = (int) (getWidth() - (getWidth() * IMAGE_VIEW_WIDTH_SCALE));
            int y = (int) (getHeight() - (getHeight() * IMAGE_VIEW_WIDTH_SCALE) - (100));
            AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
                    (int) (getWidth() * IMAGE_VIEW_WIDTH_SCALE),
                    (int) (getHeight() * IMAGE_VIEW_WIDTH_SCALE), x, y);

            rl.setLayoutParams(layoutParams);
            addView(rl);
            DragElementKubus dragElement = new DragElementKubus(null);
            dragElement.setDrawViewBitmapScale(dragViewScale);
            dragElements.add(dragElement);
            photoViewIndex = dragElements.size() - 1;
            sendGeneratorImageAdderState(false);
        }
    }

    /**
     * Replaces the snapshot with a fresh one of the photo child, recycling the previous bitmap
     * first.
     */
    private void setImageBitmap() {
        if (photoViewIndex >= 0) {
            View view = getChildAt(photoViewIndex);

            if (imageBitmap != null)
                imageBitmap.recycle();
            imageBitmap = loadBitmapFromView(view);
        }

    }

    /**
     * Renders the view at its current size into a new ARGB_8888 bitmap. The view must already be
     * laid out with a nonzero size, since createBitmap rejects zero dimensions.
     */
    protected Bitmap loadBitmapFromView(View v) {

        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);

        v.draw(c);
        v.destroyDrawingCache();
        return b;
    }


}
