package com.mivorio.dev623845.app701875;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * {@link GridLayoutManager} extension which modifies the grid span count so that columns keep
 * about the width they would have with the requested span count across the screen width.
 * The span count is recomputed when the layout manager is attached to its recycler view.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * Holds the requested span count, which is the input to every recomputation; setSpanCount
     * overwrites it, so each recomputation starts from the last value passed to setSpanCount
     * rather than the first one.
     */
    protected int spanCount;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Keep a reference to the recycler view to use its getWidth()
     * when computing the span count
     */
    protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);

    @Override
    public void onAttachedToWindow(final RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerViewRef = new WeakReference<>(view);
        // The width may still be zero on attach, in which case computeSpanCount returns the
        // requested count and schedules a retry after layout.
        setSpanCount(computeSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(final RecyclerView view, final RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        // Clearing the reference makes computeSpanCount return the requested count unchanged until
        // the next attach.
        recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(final int requestedSpanCount) {
        super.setSpanCount(requestedSpanCount);
        // Also stores the value that onGlobalLayout later passes back into computeSpanCount.
        this.spanCount = requestedSpanCount;
    }

    /**
     * Picks the span count, from the requested one up to eight more, whose column width is
     * closest to the screen width divided by the requested span count.
     *
     * @param requestedSpanCount the span count requested by the client
     * @return computed span number
     */
    protected final int computeSpanCount(final int requestedSpanCount) {
        final RecyclerView recyclerView = recyclerViewRef.get();
        if (null == recyclerView) {
            return requestedSpanCount;
        } else if (recyclerView.getWidth() == 0) {
            /**
             * The width is not known yet, so recompute the span count
             * once the recycler view has been laid out
             */
            recyclerView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(
                            new SpanCountUpdater(
                                    recyclerView));
            return requestedSpanCount;
        } else {
            final Context context = recyclerView.getContext();
            if (ScreenUtils.shouldAdjustColumns(context)) {
                final int recyclerViewWidth = recyclerView.getWidth();
                final int availableScreenWidth = ScreenUtils.getScreenWidth(context);
                // Integer division; with a 1080 px screen and 3 requested spans the target column
                // width is 360 px.
                final int requestedSpanWidth = availableScreenWidth / requestedSpanCount;
                int previousSpanDifference = Integer.MAX_VALUE;
                int correctSpanCount = requestedSpanCount;
                // Tries at most nine counts, never fewer than requested; a zero requested count
                // would divide by zero above.
                for (int i = requestedSpanCount; i < requestedSpanCount + 9; ++i) {
                    final int actualSpanWidth = recyclerViewWidth / i;
                    final int spanDifference = Math.abs(actualSpanWidth - requestedSpanWidth);
                    // Width only shrinks as the count grows, so once the difference rises the best
                    // match is already found. With a 1000 px view and a 360 px target, 3 spans
                    // give 333 (difference 27) and 4 give 250, so 3 is kept.
                    if (spanDifference < previousSpanDifference) {
                        correctSpanCount = i;
                        previousSpanDifference = spanDifference;
                    } else if (spanDifference > previousSpanDifference) {
                        break;
                    }
                }
                return correctSpanCount;
            } else {
                return requestedSpanCount;
            }
        }
    }

    /**
     * One-shot listener that removes itself on the first global layout and then recomputes the
     * span count from the now known width.
     */
    protected final class SpanCountUpdater
            implements
            ViewTreeObserver.OnGlobalLayoutListener {
        private RecyclerView recyclerView;

        public SpanCountUpdater(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @SuppressWarnings("deprecation")
        @Override
        public final void onGlobalLayout() {
            RecyclerView recyclerView = this.recyclerView;
            // removeOnGlobalLayoutListener exists only from API 16; older versions need the
            // deprecated name.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                ViewTreeObserver observer = recyclerView.getViewTreeObserver();
                observer.removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver()
                        .removeOnGlobalLayoutListener(this);
            }
            ((GridLayoutManager) this.recyclerView.getLayoutManager())
                    .setSpanCount(
                            computeSpanCount(
                                    spanCount));
        }
    }
}
