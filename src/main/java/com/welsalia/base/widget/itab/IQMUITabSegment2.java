/*
 * Draws a horizontal, scrollable row of text tabs above a ViewPager, with an indicator view that
 * slides under the selected tab. setupWithViewPager builds one TabItem per page and registers
 * SegmentPageListener. During a swipe, updateIndicatorPosition blends width, text size, colour,
 * bold state and indicator position between two tabs. When a swipe finishes, selectTab commits the
 * new selection and scrolls it into view. Container.onLayout records each tab's left edge and
 * width in its TabItem, and both paths read those values to place the indicator, so they only hold
 * after a layout pass.
 */
package com.welsalia.base.widget.itab;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qmuiteam.qmui.R;
import com.qmuiteam.qmui.util.QMUIColorHelper;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIViewHelper;
import com.qmuiteam.qmui.widget.QMUIItemViewsAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 用于给 ViewPager 提供一个导航 Indicator。
 */
public class IQMUITabSegment2 extends HorizontalScrollView {


    /**
     * Fixed only takes effect when chosen through setScrollMode; init never sets a mode, so
     * mScrollMode starts as null.
     */
    public enum ScrollMode {
        /**
         * 可以水平滚动，使用 {@link #setItemSpaceInScrollMode(int)} 来控制距离
         */
        Scroll,
        /**
         * 每个 Tab 等分父布局宽度，Tab 之间的间距为 0
         */
        Fixed
    }

    /**
     * Static, so the debug logging in this class and its nested listener is switched on or off for
     * every instance at once.
     */
    private static boolean LOG_ENABLE = false;
    private static final String TAG = "IQMUITabSegment";
    /**
     * Integer.MIN_VALUE means nothing is selected yet; selectTab and Container.onLayout both test
     * for this value.
     */
    private int mSelectedIndex = Integer.MIN_VALUE;//选中项
    private ScrollMode mScrollMode;
    private Drawable mIndicatorDrawable;
    private View mIndicatorView;
    /**
     * Both sizes are in sp and are shared by every tab; getTabNormalSize and getTabSelectedSize
     * return them whatever the item says.
     */
    private int mTabTextSize = 14;//正常大小，sp
    private int mTabSelectTextSize = 16;//选中大小，sp
    private Container mContentLayout;
    private ViewPager mViewPager;
    private SegmentPageListener mOnPageChangeListener;
    /**
     * Measure and layout add this gap between neighbouring tabs; in Fixed mode it is forced to 0.
     */
    private int mItemSpaceInScrollMode; // Tab 之间的间距

    /**
     * Distance between the container's bottom and the indicator's bottom, subtracted as is in
     * Container.onLayout.
     */
    private int mIndicatorBottom = 0;

    /**
     * 默认颜色
     */
    private int mDefaultNormalColor = 0xFF999999;
    /**
     * selectTab and updateIndicatorPosition only recolour text when these two defaults differ,
     * even if a TabItem has its own colours.
     */
    private int mDefaultSelectedColor = 0xFF333333;

    /**
     * 设置 Tab 之间的间距。
     *
     * @param itemSpaceInScrollMode 间距
     */
    public void setItemSpaceInScrollMode(int itemSpaceInScrollMode) {
        // Only read during the next measure and layout; nothing here requests a layout.
        mItemSpaceInScrollMode = itemSpaceInScrollMode;
    }

    /**
     * Choosing Fixed sets the spacing to 0, and switching back to Scroll keeps it at 0 until
     * setItemSpaceInScrollMode is called again.
     */
    public void setScrollMode(ScrollMode mode) {
        if (mScrollMode != mode) {
            if (mode == ScrollMode.Fixed) {
                mItemSpaceInScrollMode = 0;
            }
            mScrollMode = mode;
            postInvalidate();
        }
    }

    /**
     * Holds the tab segment through a WeakReference, so a registered ViewPager listener does not
     * keep the view alive; each callback does nothing once it has been collected.
     */
    public static final class SegmentPageListener implements TabIndicatorPageListenerWrapper.PageScrollListener {

        private final WeakReference<IQMUITabSegment2> mTabSegmentRef;

        public SegmentPageListener(IQMUITabSegment2 tabSegment) {
            mTabSegmentRef = new WeakReference<>(tabSegment);
        }

        /**
         * Forwards swipe progress between two adjacent pages to updateIndicatorPosition.
         */
        @Override
        public void onPageScrolled(int position, int nextPosition, float positionOffset) {
            if (LOG_ENABLE) {
                Log.d(TAG, "onPageScrolled: new position = " + position
                        + " nextPosition = " + nextPosition
                        + " positionOffset = " + positionOffset);
            }

            final IQMUITabSegment2 tabSegment = mTabSegmentRef.get();
            if (tabSegment != null) {
                tabSegment.updateIndicatorPosition(position,
                        nextPosition,
                        positionOffset
                );
            }
        }

        /**
         * Passes true as isNormal, which selectTab does not read; the selection is committed only
         * when the position differs from the current one.
         */
        @Override
        public void onPageScrollFinish(int position) {
            if (LOG_ENABLE) {
                Log.d(TAG, "onPageScrollFinish: new position = " + position);
            }
            final IQMUITabSegment2 tabSegment = mTabSegmentRef.get();
            if (tabSegment != null) {

                tabSegment.selectTab(position, true);
            }
        }
    }

    /**
     * Integer.MIN_VALUE in the size and colour fields means no per-tab value, so the segment's
     * defaults apply, as getTabNormalColor shows.
     */
    public static final class TabItem {
        public static final int USE_TAB_SEGMENT = Integer.MIN_VALUE;
        private CharSequence text;
        private int normalSize = Integer.MIN_VALUE;
        private int selectSize = Integer.MIN_VALUE;
        private int normalColor = Integer.MIN_VALUE;
        private int selectedColor = Integer.MIN_VALUE;
        /**
         * contentLeft and contentWidth are written by Container.onLayout and read to centre the
         * indicator under the tab.
         */
        private int contentWidth = 0;
        private int contentLeft = 0;
        private int gravity = Gravity.CENTER;
        /**
         * Text widths in pixels at the normal and selected sizes; widthDiscrepancy is their
         * difference and drives width interpolation during a swipe.
         */
        private float miniWidth;
        private float maxWidth;
        private float widthDiscrepancy;
        /**
         * Used only inside the constructor to measure the title at each size.
         */
        private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean dynamicChangeIconColor = true;

        public TabItem(Context context, CharSequence text, int normalSize, int selectSize) {
            this.text = text;
            // The width is measured at both sizes so that scrolling can interpolate the tab width.
            // A null title is measured as empty text.
            String label = text == null ? "" : text.toString();
            mPaint.setTextSize(QMUIDisplayHelper.sp2px(context, normalSize));
            this.miniWidth = mPaint.measureText(label);
            mPaint.setTextSize(QMUIDisplayHelper.sp2px(context, selectSize));
            this.maxWidth = mPaint.measureText(label);
            widthDiscrepancy = maxWidth - miniWidth;
        }


        /**
         * Overrides the segment-wide default colours for this tab only.
         */
        public void setTextColor(@ColorInt int normalColor, @ColorInt int selectedColor) {
            this.normalColor = normalColor;
            this.selectedColor = selectedColor;
        }

        public int getSelectedColor() {
            return selectedColor;
        }

        public int getNormalSize() {
            return normalSize;
        }

        public int getNormalColor() {
            return normalColor;
        }

        public void setNormalColor(int normalColor) {
            this.normalColor = normalColor;
        }

        public void setNormalSize(int normalSize) {
            this.normalSize = normalSize;
        }

        public int getContentWidth() {
            return contentWidth;
        }

        public void setContentWidth(int contentWidth) {
            this.contentWidth = contentWidth;
        }

        public int getContentLeft() {
            return contentLeft;
        }

        public void setContentLeft(int contentLeft) {
            this.contentLeft = contentLeft;
        }

        public int getGravity() {
            return gravity;
        }

        public void setGravity(int gravity) {
            this.gravity = gravity;
        }

        public boolean isDynamicChangeIconColor() {
            return dynamicChangeIconColor;
        }

        public CharSequence getText() {
            return text;
        }

        public void setText(CharSequence text) {
            this.text = text;
        }

        public float getWidthDiscrepancy() {
            return widthDiscrepancy;
        }

        public float getMaxWidth() {
            return maxWidth;
        }

        public float getMiniWidth() {
            return miniWidth;
        }
    }

    public IQMUITabSegment2(Context context) {
        this(context, null);
    }

    public IQMUITabSegment2(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.QMUITabSegmentStyle);
    }

    /**
     * All three constructors end here, so the container is always built before the view options
     * below are applied.
     */
    public IQMUITabSegment2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs, defStyleAttr);

        // Saving and restoring are switched off for this view and its children, so the tab list
        // and selection are not kept across a state restore.
        setSaveEnabled(false);
        setSaveFromParentEnabled(false);
        setHorizontalScrollBarEnabled(false);
        setClipToPadding(false);
        // fillViewport lets the container stretch to the scroll view's width when the tabs are
        // narrower than it.
        setFillViewport(true);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // The default tab gap is 16dp, converted to pixels once for this context.
        mItemSpaceInScrollMode = QMUIDisplayHelper.dp2px(context, 16);

        //创建布局
        mContentLayout = new Container(context, attrs);
        this.addView(mContentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * 清空所有初始化数据
     */
    public void reset() {
        // Only the adapter's items are cleared; the indicator view stays in the container.
        mContentLayout.getTabAdapter().clear();
        mSelectedIndex = Integer.MIN_VALUE;
        // The next layout places the indicator under the new selection again.
        if (mIndicatorView != null) {
            mIndicatorView.setTop(0);
        }
    }

    /**
     * Replaces any earlier indicator view so that only one is ever attached to the container. The
     * size comes from the drawable's intrinsic size, clamped at 0 because a drawable with no
     * intrinsic size reports -1.
     */
    private void createIndicatorView() {
        if (mIndicatorView != null) {
            mContentLayout.removeView(mIndicatorView);
        }
        mIndicatorView = new View(getContext());
        if (mIndicatorDrawable != null) {
            mIndicatorView.setLayoutParams(new ViewGroup.LayoutParams(
                    Math.max(mIndicatorDrawable.getIntrinsicWidth(), 0), Math.max(mIndicatorDrawable.getIntrinsicHeight(), 0)));
            QMUIViewHelper.setBackgroundKeepingPadding(mIndicatorView, mIndicatorDrawable);
        } else {
            // Without a drawable, the indicator view has no size.
            mIndicatorView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
            mIndicatorView.setBackgroundColor(mDefaultSelectedColor);
        }
        mContentLayout.addView(mIndicatorView);
    }

    /**
     * The adapter belongs to the container, which creates it in its own constructor.
     */
    private TabAdapter getAdapter() {
        return mContentLayout.getTabAdapter();
    }

    /**
     * 设置选中项
     */
    private void selectTab(int position, boolean isNormal) {

        // Positions outside the current tab list are ignored, and so is an empty tab list.
        if (mContentLayout.getTabAdapter().getSize() != 0 && mContentLayout.getTabAdapter().getSize() > position) {
            if (mSelectedIndex == position) {
                return;
            }
            if (position == Integer.MIN_VALUE) {
                return;
            }
            //获取数据
            TabAdapter tabAdapter = getAdapter();
            List<TabItemView> views = tabAdapter.getViews();
            // On the first selection mSelectedIndex is set to position right away, so the old and
            // new items below are the same tab and the block that restores the old tab is skipped.
            boolean isFirstIn = mSelectedIndex == Integer.MIN_VALUE;
            if (isFirstIn) {
                // 首次选中时先刷新一遍布局
                mContentLayout.getTabAdapter().setup();
                TabItem tabItem = tabAdapter.getItem(position);
                if (mIndicatorView != null) {
                    // Centres the indicator under the tab: contentLeft + contentWidth / 2 -
                    // indicatorWidth / 2; for example 40 + 60 / 2 - 20 / 2 = 60.
                    mIndicatorView.setX(tabItem.getContentLeft() + tabItem.getContentWidth() / 2 - mIndicatorView.getWidth() / 2);
                }
                mSelectedIndex = position;
            }
            boolean hasSelectedColor = mDefaultNormalColor != mDefaultSelectedColor;

            //上一个选中项
            TabItem oldItem = tabAdapter.getItem(mSelectedIndex);
            TabItemView oldItemView = views.get(mSelectedIndex);

            //新选中项
            TabItem newItem = tabAdapter.getItem(position);
            TabItemView newItemView = views.get(position);
            //设置字体大小，颜色等
            TextView newTextView = newItemView.getTextView();
            TextView oldTextView = oldItemView.getTextView();

            //设置新选中项的颜色，大小
            if (hasSelectedColor) {
                preventLayoutToChangeTabColor(newTextView, getTabSelectedColor(newItem), newItem);
            }
            preventLayoutToChangeTabTextSize(newTextView, getTabSelectedSize(newItem), newItem);
            setTextViewTypeface(newTextView, true);

            // Clears any fixed width left from a swipe, so the tab measures to its text again at
            // the new size.
            newItemView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

            // If the selected tab's left neighbour (or the tab itself at index 0) is scrolled off
            // to the left, scroll back to show that neighbour. Otherwise, if the tab's right edge
            // is past the visible area, scroll right far enough to also show the next tab. For
            // example, with a visible width of 300, scrollX 0, the tab's right edge at 350 and the
            // next tab's right edge at 420, it scrolls by 420 - 300 - 0 = 120.
            if (!isFirstIn) {
                //选中项左侧超出可见区域时向左滚动，右侧超出时向右滚动
                if (((position == 0) && (getScrollX() > newItemView.getLeft()))
                        ||
                        ((position != 0) && (getScrollX() > views.get(position - 1).getLeft()))) {
                    smoothScrollTo((position != 0
                                    ? views.get(position - 1).getLeft()
                                    : newItemView.getLeft()),
                            0);
                } else {
                    final int visibleWidth = getWidth() - getPaddingRight() - getPaddingLeft();
                    if (getScrollX() + visibleWidth < newItemView.getRight()) {
                        smoothScrollBy((position < (getTabCount() - 1))
                                ? (views.get(position + 1).getRight() - visibleWidth - getScrollX())
                                : (newItemView.getRight() - visibleWidth - getScrollX()), 0);
                    }
                }

                //设置原来字体大小，颜色
                if (hasSelectedColor) {
                    preventLayoutToChangeTabColor(oldTextView, getTabNormalColor(oldItem), oldItem);
                }
                preventLayoutToChangeTabTextSize(oldTextView, getTabNormalSize(oldItem), oldItem);
                setTextViewTypeface(oldTextView, false);

                oldItemView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT; // 重新布局 childView
            }
            // 移动底部
            if (mIndicatorView != null) {
                // Uses contentLeft and contentWidth from the last layout, before the size change
                // above has been laid out.
                mIndicatorView.setX(newItem.getContentLeft() + newItem.getContentWidth() / 2 - mIndicatorView.getWidth() / 2);
            }
            //记录新选中项
            mSelectedIndex = position;
            //可能有缩放所以这里要刷新下
            oldItemView.getTextView().requestLayout();
            newItemView.getTextView().requestLayout();
        }
    }

    /**
     * Falls back to the segment default when the tab has no colour of its own.
     */
    private int getTabNormalColor(TabItem tabItem) {
        return tabItem.getNormalColor() == Integer.MIN_VALUE
                ? mDefaultNormalColor : tabItem.getNormalColor();
    }

    private int getTabSelectedColor(TabItem tabItem) {
        return tabItem.getSelectedColor() == Integer.MIN_VALUE
                ? mDefaultSelectedColor : tabItem.getSelectedColor();
    }

    /**
     * The TabItem argument is not consulted; every tab shares the segment-wide sizes.
     */
    private int getTabNormalSize(TabItem tabItem) {
        return mTabTextSize;
    }

    private int getTabSelectedSize(TabItem tabItem) {
        return mTabSelectTextSize;
    }

    private void preventLayoutToChangeTabColor(TextView text, int color, TabItem tabItem) {
        if (LOG_ENABLE) {
            Log.d(TAG, "preventLayoutToChangeTabColor: " + text + " tabItem=" + tabItem);
        }
        changeTabColor(text, color, tabItem);
    }

    private void changeTabColor(TextView textView, int color, TabItem tabItem) {
        textView.setTextColor(color);
    }

    private void preventLayoutToChangeTabTextSize(TextView textView, float size, TabItem tabItem) {
        changeTabTextSize(textView, size, tabItem);
    }

    private void changeTabTextSize(TextView textView, float size, TabItem tabItem) {
        if (LOG_ENABLE) {
            Log.d(TAG, "changeTabTextSize: " + textView + " tabItem=" + tabItem);
        }
        // setTextSize(float) reads the value in sp, which matches how mTabTextSize and
        // mTabSelectTextSize are stored.
        textView.setTextSize(size);
    }

    public void setTabSelectTextSize(int tabSelectTextSize) {
        this.mTabSelectTextSize = tabSelectTextSize;
    }

    public void setTabTextSize(int tabTextSize) {
        this.mTabTextSize = tabTextSize;
    }

    private void setTextViewTypeface(TextView textView, boolean isSelected) {
        // Uses fake bold on the paint, so the typeface object itself is not replaced.
        textView.getPaint().setFakeBoldText(isSelected);//字体是否加粗
    }


    /**
     * During a swipe, the tab at position moves from its selected look toward the normal one as
     * positionOffset grows from 0 to 1, and the tab at nextPosition moves the other way. Width,
     * text size, colour, bold state and indicator position are all interpolated.
     */
    private void updateIndicatorPosition(int position,
                                         int nextPosition,
                                         float positionOffset) {
        // 滚动移动 indicator view
        if (positionOffset == 0f) {
            return;
        }
        if (position == Integer.MIN_VALUE
                || nextPosition == Integer.MIN_VALUE) {
            return;
        }

        //获取数据
        TabAdapter tabAdapter = getAdapter();
        List<TabItemView> views = tabAdapter.getViews();
        // Only the upper bound is checked.
        if (views.size() <= position || views.size() <= nextPosition) {
            return;
        }

        // 位置小的tabItem
        TabItem firstTabItem = tabAdapter.getItem(position);
        //位置大的tabItem
        TabItem secondTabItem = tabAdapter.getItem(nextPosition);
        TextView firstTextView = views.get(position).getTextView();
        TextView secondTextView = views.get(nextPosition).getTextView();
        TabItemView firstTabItemView = views.get(position);
        TabItemView secondTabItemView = views.get(nextPosition);
        //设置宽度
        firstTabItemView.getLayoutParams().width =
                (int) (firstTabItem.getMaxWidth() - firstTabItem.getWidthDiscrepancy() * positionOffset);
        //设置宽度
        secondTabItemView.getLayoutParams().width =
                (int) (secondTabItem.getMiniWidth() + secondTabItem.getWidthDiscrepancy() * positionOffset);

        if (LOG_ENABLE) {
            Log.d(TAG, "updateIndicatorPosition: first=" + firstTextView.getText() + " second=" + secondTextView.getText()
                    + "first[current="
                    + firstTabItemView.getWidth() + " max=" + firstTabItem.getMaxWidth() + " min=" + firstTabItem.getMiniWidth()
                    + "]");
        }

        //正常颜色和选中颜色不同时才变换颜色
        boolean hasSelectedColor = mDefaultNormalColor != mDefaultSelectedColor;

        //变换字体颜色
        if (hasSelectedColor) {
            // computeColor blends from its first colour toward its second by positionOffset, so
            // the first tab fades from selected to normal and the second from normal to selected.
            int firstTabColor = QMUIColorHelper.computeColor(
                    getTabSelectedColor(firstTabItem),
                    getTabNormalColor(firstTabItem),
                    positionOffset);
            int secondTabColor = QMUIColorHelper.computeColor(
                    getTabNormalColor(secondTabItem),
                    getTabSelectedColor(secondTabItem),
                    positionOffset);

            preventLayoutToChangeTabColor(firstTextView, firstTabColor, firstTabItem);
            preventLayoutToChangeTabColor(secondTextView, secondTabColor, secondTabItem);
        }

        //开始比较大小
        float firstTabTextSize = getTabSelectedSize(firstTabItem) - (getTabSelectedSize(firstTabItem) - getTabNormalSize(firstTabItem)) * positionOffset;
        float secondTabTextSize = getTabNormalSize(secondTabItem) + (getTabSelectedSize(secondTabItem) - getTabNormalSize(secondTabItem)) * positionOffset;

        preventLayoutToChangeTabTextSize(firstTextView, firstTabTextSize, firstTabItem);
        preventLayoutToChangeTabTextSize(secondTextView, secondTabTextSize, secondTabItem);

        changeTextTypeface(firstTextView, firstTabTextSize);
        changeTextTypeface(secondTextView, secondTabTextSize);

        // The indicator's centre and width are interpolated between the two tabs. With lefts 20
        // and 100, widths 40 and 60 and offset 0.5, indicatorX = 80 * 0.5 + 20 = 60 and
        // indicatorWidth = 20 * 0.5 + 40 = 50.
        if (mIndicatorView != null && views.size() > 1) {//位置不止一个
            int indicatorOffsetX = (secondTabItem.getContentLeft() - firstTabItem.getContentLeft());
            int indicatorOffsetWidth = secondTabItem.getContentWidth() - firstTabItem.getContentWidth();
            int indicatorX = (int) (indicatorOffsetX * positionOffset + firstTabItem.getContentLeft());
            int indicatorWidth = (int) (indicatorOffsetWidth * positionOffset + firstTabItem.getContentWidth());
            layoutIndicatorAnim(indicatorX, indicatorWidth);
        }
        // The new widths set in the layout params only take effect after the container lays out
        // again.
        firstTabItemView.getParent().requestLayout();
    }

    private void changeTextTypeface(TextView textView, float tabTextSize) {
        // Bold switches halfway between the normal and selected sizes.
        boolean isSelected = tabTextSize > (mTabTextSize + mTabSelectTextSize) / 2f;

        // With sizes 14 and 16 the threshold is 15, so 15.5 sp is drawn bold and 14.5 sp is not.
        // The call is skipped only when the view's typeface is already Typeface.DEFAULT_BOLD for
        // bold, or Typeface.DEFAULT for normal.
        if (isSelected) {
            if (!(textView.getTypeface() != null && textView.getTypeface() == Typeface.DEFAULT_BOLD)) {
                setTextViewTypeface(textView, true);
            }
        } else {
            if (!(textView.getTypeface() != null && textView.getTypeface() == Typeface.DEFAULT)) {
                setTextViewTypeface(textView, false);
            }
        }
    }

    /**
     * Only the horizontal translation changes; the indicator keeps its measured width, and its
     * centre is put at indicatorX + indicatorWidth / 2.
     */
    private void layoutIndicatorAnim(int indicatorX, int indicatorWidth) {
        //底部居中到偏移后的位置
        mIndicatorView.setX(indicatorX + indicatorWidth / 2 - mIndicatorView.getWidth() / 2);
    }

    /**
     * 承载所有 Tab 和 Indicator 的布局
     */
    public final class Container extends ViewGroup {

        /**
         * Created with this container as its parent, so the adapter's tab views are added to this
         * layout.
         */
        private TabAdapter mTabAdapter;

        public Container(Context context) {
            this(context, null);
        }

        public Container(Context context, AttributeSet attrs) {
            super(context, attrs);
            mTabAdapter = new TabAdapter(this);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The measured height is always the height spec's size, whatever the children need.
            final int width = MeasureSpec.getSize(widthMeasureSpec);
            final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            final int height = MeasureSpec.getSize(heightMeasureSpec);
            final List<TabItemView> views = mTabAdapter.getViews();
            final int viewCount = views.size();
            int visibleCount = 0;
            for (int i = 0; i < viewCount; i++) {
                View child = views.get(i);//布局对象
                if (child.getVisibility() == VISIBLE) {
                    visibleCount++;
                }
            }
            // Until at least one tab is visible, the container takes the full spec size and
            // measures nothing, including the indicator.
            if (viewCount == 0 || visibleCount == 0) {
                setMeasuredDimension(width, height);
                return;
            }

            int maxHeight =
                    height - getPaddingTop() - getPaddingBottom();

            // Read before setMeasuredDimension is called in this pass and not used later.
            int parentWidth = getMeasuredWidth();

            int totalWidth = 0;
            int childWidthSpec = 0;
            for (int i = 0; i < viewCount; i++) {
                View child = views.get(i);//布局对象
                if (child.getVisibility() != VISIBLE) {
                    continue;
                }

                int childHeightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);

                // In Scroll mode each tab may be as wide as the whole spec. In Fixed mode each tab
                // gets exactly width / viewCount, counting hidden tabs too, so 360 pixels across 3
                // tabs gives 120 each. If no mode is set, the spec stays 0, which is UNSPECIFIED.
                if (mScrollMode == ScrollMode.Scroll) {
                    childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
                } else if (mScrollMode == ScrollMode.Fixed) {
                    childWidthSpec = MeasureSpec.makeMeasureSpec(width / viewCount, MeasureSpec.EXACTLY);
                }
                //测量子 view
                child.measure(childWidthSpec
                        , childHeightSpec
                );
                //当前子view的宽度加上间距
                totalWidth += (child.getMeasuredWidth() + mItemSpaceInScrollMode);
            }
            //去掉最后一个多加的间距
            totalWidth -= mItemSpaceInScrollMode;

            totalWidth += getPaddingStart() + getPaddingEnd();
            // The indicator is measured separately because it is not one of the adapter's views.
            // It gets the full content width as an upper bound and its layout-params height as an
            // exact height.
            if (mIndicatorView != null) {
                LayoutParams lp = mIndicatorView.getLayoutParams();
                int indicatorWidthSpec = MeasureSpec.makeMeasureSpec(totalWidth, MeasureSpec.AT_MOST);
                // lp.height is used as an exact size; createIndicatorView never sets it negative.
                int indicatorHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
                mIndicatorView.measure(indicatorWidthSpec, indicatorHeightSpec);
            }
            setMeasuredDimension(totalWidth, height);
        }

        /**
         * Places the visible tabs left to right from the left padding, each as tall as the
         * container minus vertical padding, separated by mItemSpaceInScrollMode.
         */
        @Override
        public void onLayout(boolean changed, int l, int t, int r, int b) {
            final List<TabItemView> views = mTabAdapter.getViews();
            final int viewCount = views.size();
            int visibleCount = 0;
            for (int i = 0; i < viewCount; i++) {
                View child = views.get(i);
                if (child.getVisibility() == VISIBLE) {
                    visibleCount++;
                }
            }
            if (viewCount == 0 || visibleCount == 0) {
                return;
            }

            int paddingLeft = getPaddingLeft();
            for (int i = 0; i < viewCount; i++) {
                View child = views.get(i);
                if (child.getVisibility() != VISIBLE) {
                    continue;
                }
                final int childWidth = child.getMeasuredWidth();
                child.layout(paddingLeft,
                        getPaddingTop(),
                        paddingLeft + childWidth,
                        b - t - getPaddingBottom());

                //布局完设置一下宽度
                TabItem tabItem = mTabAdapter.getItem(i);
                int contentLeft = tabItem.getContentLeft();
                int contentWidth = tabItem.getContentWidth();

                if (contentLeft != paddingLeft || contentWidth != childWidth) {
                    tabItem.setContentLeft(paddingLeft);
                    tabItem.setContentWidth(childWidth);
                }

                //累加
                paddingLeft += childWidth + mItemSpaceInScrollMode;
            }
            // Before any selection, the indicator is placed under tab 0.
            int selectedIndex = mSelectedIndex == Integer.MIN_VALUE ? 0 : mSelectedIndex;
            TabItem tabItem = mTabAdapter.getItem(selectedIndex);
            // The indicator is laid out only while its top is still 0, which in practice means its
            // first layout or the first after reset(). It is also hidden unless at least two tabs are visible.
            if (mIndicatorView != null && visibleCount > 1 && mIndicatorView.getTop() == 0) {
                mIndicatorView.setVisibility(VISIBLE);
                // The indicator is laid out at x = 0 with its layout-params size, then moved under
                // the tab with setX, which here equals the translation because its left is 0.
                layoutIndicator(0,
                        b - mIndicatorView.getLayoutParams().height - mIndicatorBottom,
                        0 + mIndicatorView.getLayoutParams().width,
                        b - mIndicatorBottom);
                mIndicatorView.setX(tabItem.getContentLeft() + tabItem.getContentWidth() / 2 - mIndicatorView.getWidth() / 2);
            }
        }

        private void layoutIndicator(int l, int t, int r, int b) {
            if (LOG_ENABLE) {
                Log.d(TAG, "layoutIndicator: mIndicatorView=" + mIndicatorView + " [" + l + "," + t + "][" + r + "," + b + "]");
            }
            mIndicatorView.layout(l, t, r, b);
        }

        /**
         * Shared with the outer class, which adds, clears and reads tabs through it.
         */
        public TabAdapter getTabAdapter() {
            return mTabAdapter;
        }
    }

    public final class TabAdapter extends QMUIItemViewsAdapter<TabItem, TabItemView> {

        public TabAdapter(ViewGroup gridContent) {
            super(gridContent);
        }

        /**
         * Called by the adapter for each item and its view. It applies the title and normal text
         * size (the item's own size when set, else mTabTextSize) and the selected or normal
         * colour. The position is stored as the view tag for the click handler.
         */
        @Override
        public void bind(@NonNull TabItem data, @NonNull TabItemView view, int position) {

            TextView child = view.getTextView();
            child.setText(data.getText());
            int normalSize = data.getNormalSize();
            child.setTextSize(TypedValue.COMPLEX_UNIT_SP, normalSize == Integer.MIN_VALUE ? mTabTextSize : normalSize);

            if (position == mSelectedIndex) {
                if (mIndicatorView != null && getViews().size() > 1) {
                    //底部Indicator
                    if (mIndicatorDrawable != null) {
                        QMUIViewHelper.setBackgroundKeepingPadding(mIndicatorView, mIndicatorDrawable);
                    } else {
                        // Uses the item's raw selected colour, not the segment fallback that
                        // getTabSelectedColor applies.
                        mIndicatorView.setBackgroundColor(data.getSelectedColor());
                    }
                }
                changeTabColor(view.getTextView(), getTabSelectedColor(data), data);
            } else {
                changeTabColor(view.getTextView(), getTabNormalColor(data), data);
            }

            view.setTag(position);
        }

        @NonNull
        @Override
        public TabItemView createView(ViewGroup container) {
            return new TabItemView(getContext());
        }

    }


    /**
     * Each tab is a RelativeLayout that centres a single-line title, shortened in the middle when
     * it does not fit.
     */
    public class TabItemView extends RelativeLayout {
        private InnerTextView mTextView;
        private GestureDetector mGestureDetector = null;

        public TabItemView(Context context) {
            super(context);
            mTextView = new InnerTextView(getContext());
            mTextView.setSingleLine(true);
            mTextView.setGravity(Gravity.CENTER);
            mTextView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            mTextView.setId(R.id.qmui_tab_segment_item_id);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(CENTER_HORIZONTAL, TRUE);
            lp.addRule(CENTER_IN_PARENT, TRUE);
            // mIndicatorBottom is read in dp when the view is built, so later setIndicatorBottom
            // calls only affect tab views created afterwards.
            lp.setMargins(0, 0, 0, QMUIDisplayHelper.dp2px(getContext(), mIndicatorBottom));
            addView(mTextView, lp);
            bindClickListener();
        }

        private void bindClickListener() {
            setOnClickListener(new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The tag holds the position set in bind. The click only moves the ViewPager,
                    // so mViewPager must already be set through setupWithViewPager; the tab
                    // selection itself then arrives through SegmentPageListener.
                    int index = (int) getTag();

                    //获取实体数据
                    TabItem tabItem = getAdapter().getItem(index);
                    if (tabItem != null) {
                        mViewPager.setCurrentItem(index, true);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        public TextView getTextView() {
            return mTextView;
        }

        @Override
        public void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
        }
    }


    /**
     * Counts items in the adapter, including hidden tabs.
     */
    public int getTabCount() {
        return getAdapter().getSize();
    }

    /**
     * Returns Integer.MIN_VALUE when no tab has been selected.
     */
    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * 添加 tab item
     */
    public IQMUITabSegment2 addTab(TabItem tab) {
        // The TabItem's width measurements were fixed when it was constructed, using the sizes
        // passed at that time.
        getAdapter().addItem(tab);
        return this;
    }

    public void setNormalColor(int normalColor) {
        mDefaultNormalColor = normalColor;
    }

    /**
     * Also sets the colour of a drawable-less indicator created later; an existing indicator keeps
     * its colour.
     */
    public void setSelectedColor(int selectedColor) {
        mDefaultSelectedColor = selectedColor;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    /**
     * Calling this rebuilds the indicator view, so a drawable change takes effect on the next
     * measure and layout.
     */
    public void setIndicatorDrawable(Drawable indicatorDrawable) {
        this.mIndicatorDrawable = indicatorDrawable;
        createIndicatorView();
    }

    public void setIndicatorBottom(int indicatorBottom) {
        mIndicatorBottom = indicatorBottom;
    }

    /**
     * 绑定到 ViewPager
     *
     * @param viewPager ViewPager
     */
    public void setupWithViewPager(@NonNull ViewPager viewPager) {
        // The same SegmentPageListener is reused across calls, but each call adds another wrapper
        // listener to the given ViewPager.
        mViewPager = viewPager;
        if (mOnPageChangeListener == null) {
            mOnPageChangeListener = new SegmentPageListener(this);
        }
        viewPager.addOnPageChangeListener(
                new TabIndicatorPageListenerWrapper(mOnPageChangeListener));
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null) {
            populateFromPagerAdapter(adapter);
        }
    }

    /**
     * Rebuilds every tab from the adapter's page titles, using the current text sizes for width
     * measurement, then selects the pager's current page. A null adapter just clears the tabs.
     */
    public void populateFromPagerAdapter(PagerAdapter adapter) {
        if (adapter == null) {
            reset();
            return;
        }
        int adapterCount = adapter.getCount();

        reset();
        for (int i = 0; i < adapterCount; i++) {
            addTab(new TabItem(getContext(), adapter.getPageTitle(i), mTabTextSize, mTabSelectTextSize));
        }

        if (mViewPager != null && adapterCount > 0) {
            final int curItem = mViewPager.getCurrentItem();
            // After reset mSelectedIndex is Integer.MIN_VALUE, so any current item inside the new
            // range is selected here.
            if (curItem != mSelectedIndex && curItem < adapterCount) {
                selectTab(curItem, false);
            }
        }
    }


    @Override
    public void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        super.dispatchSaveInstanceState(container);
    }

    @Override
    public void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        super.dispatchRestoreInstanceState(container);
    }

    /**
     * Both overrides only call the superclass.
     */
    public class InnerTextView extends AppCompatTextView {

        public InnerTextView(Context context) {
            super(context);
        }

        public InnerTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void onLayout(boolean changed, int left, int top, int right, int bottom) {

            super.onLayout(changed, left, top, right, bottom);
        }

        @Override
        public void requestLayout() {
            super.requestLayout();
        }
    }
}
