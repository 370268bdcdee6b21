/*
 * Stand-in for the Wear support library's WearableListView (android.support.wearable.view), which
 * no registry serves: a vertical RecyclerView with the click and scroll callbacks the watch
 * settings screens use. As on the watch, rows fill the width and a third of the height each, and
 * the list is padded by a third above and below so any row, the first and last too, can sit in
 * the centre; scrollToPosition puts the row there.
 */
package android.support.wearable.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class WearableListView extends RecyclerView {

    public interface ClickListener {
        void onClick(ViewHolder holder);

        void onTopEmptyRegionClick();
    }

    public interface OnScrollListener {
        void onScroll(int scroll);

        void onAbsoluteScrollChange(int scroll);

        void onScrollStateChanged(int scrollState);

        void onCentralPositionChanged(int centralPosition);
    }

    public static abstract class Adapter extends RecyclerView.Adapter<ViewHolder> {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private ClickListener clickListener;
    private final ArrayList<OnScrollListener> scrollListeners = new ArrayList<>();
    private int centralPosition = NO_POSITION;
    private int absoluteOffset;

    public WearableListView(Context context) {
        this(context, null);
    }

    public WearableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
        setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public void measureChildWithMargins(View child, int widthUsed, int heightUsed) {
                // Rows come inflated without a parent, so their own size is not kept.
                child.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                child.getLayoutParams().height = getHeight() / 3;
                super.measureChildWithMargins(child, widthUsed, heightUsed);
            }
        });
        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onClick((ViewHolder) getChildViewHolder(v));
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                view.setOnClickListener(null);
            }
        });
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                for (OnScrollListener l : scrollListeners) {
                    l.onScrollStateChanged(newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrolled(dy);
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A jump (scrollToPosition, a new adapter) moves the rows without a scroll event.
        scrolled(0);
    }

    private void scrolled(int dy) {
        int offset = computeVerticalScrollOffset();
        View center = findChildViewUnder(getWidth() / 2f, getHeight() / 2f);
        int position = center == null ? NO_POSITION : getChildAdapterPosition(center);
        for (OnScrollListener l : scrollListeners) {
            if (dy != 0) {
                l.onScroll(dy);
            }
            if (offset != absoluteOffset) {
                l.onAbsoluteScrollChange(offset);
            }
            if (position != centralPosition) {
                l.onCentralPositionChanged(position);
            }
        }
        absoluteOffset = offset;
        centralPosition = position;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setPadding(getPaddingLeft(), h / 3, getPaddingRight(), h - h / 3 * 2);
    }

    @Override
    public void scrollToPosition(int position) {
        // Offset 0 from the top padding is the centre third.
        ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // A tap above the first row is a tap on the empty top region.
        if (e.getActionMasked() == MotionEvent.ACTION_UP && clickListener != null
                && findChildViewUnder(e.getX(), e.getY()) == null
                && (getChildCount() == 0 || e.getY() < getChildAt(0).getTop())) {
            clickListener.onTopEmptyRegionClick();
        }
        return super.onTouchEvent(e);
    }
}
