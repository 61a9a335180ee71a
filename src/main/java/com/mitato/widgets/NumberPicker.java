/*
 * Draws a subclass-supplied list of numbers as a vertically scrolling wheel, where the row on the
 * center line is the selection, and supports drag, fling, tap-to-row and long-press entry of a
 * custom number. Subclasses supply the values, their type, a dialog title and the rule for adding
 * values, and the list is read again on every draw. All scrolling is the single offset mTopY:
 * drags set it directly, while flings and animated scrolls go through the OverScroller, which
 * onDraw polls each frame until it settles. animateSaveSet plays a timed sequence that moves three
 * ViewElement objects and blocks scrolling until its fade-in phase starts.
 */
package com.mitato.widgets;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.OverScroller;

import com.mitato.R;
import com.mitato.utils.AnimationUtils;
import com.mitato.utils.Assert;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;

public abstract class NumberPicker extends View implements GestureDetector.OnGestureListener {

  /**
   * Rows fade from MAX_OPACITY at the center line to MIN_OPACITY at half a row away or more.
   */
  private static final int MAX_OPACITY = 255;
  private static final int MIN_OPACITY = 25;

  private AnimatorSet mSet;
  private final TextPaint mNumberTextPaint = new TextPaint();
  private final Rect mNumberTextBounds = new Rect();
  private final Paint mLinePaint = new Paint();
  private int mNumberTextSize;
  private int mLabelTextSize;
  private TextPaint mLabelTextPaint;
  /**
   * Cached index: getSelectedPosition refreshes it from mTopY, while the scroll helpers set it as
   * a target.
   */
  private int mSelectedPosition;
  /**
   * Scroll offset: position p is centered when mTopY equals -p * mLineHeight, so valid offsets run
   * from 0 down to -(size - 1) * mLineHeight.
   */
  private int mTopY;
  private int mLineHeight;
  /**
   * Set by onFling so that onDraw knows to snap to a row once the fling stops.
   */
  private boolean mFlinging;
  private OverScroller mScroller;
  private GestureDetector mDetector;
  /**
   * Chooses which part of the width the indicator line covers; it is read only in onSizeChanged
   * and animateSaveSet.
   */
  private Paint.Align mAlign;
  private ViewElement mSelectedTextElement;
  private ViewElement mUnselectedTextElement;
  private ViewElement mIndicatorElement;
  private Animator.AnimatorListener mSaveSetAnimatorListener;
  /**
   * Cleared while the save-set animation runs; onTouchEvent then swallows touches without
   * scrolling.
   */
  private boolean mScrollEnabled;
  private String mLabel;
  /**
   * Returned by isAnimationRunning; it goes false when the fade-in phase starts, before the set
   * itself ends.
   */
  private boolean mIsSaveSetAnimationRunning;

  public NumberPicker(Context context) {
    super(context);
    init(context);
  }

  public NumberPicker(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  private void init(Context context) {
    setDefaults();
    mNumberTextPaint.setAntiAlias(true);
    mNumberTextPaint.setColor(getResources().getColor(R.color.text_primary));
    mNumberTextPaint.setTextAlign(Paint.Align.CENTER);
    mNumberTextPaint.setTextSize(mNumberTextSize);
    mNumberTextPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/din_condensed_bold.ttf"));
    // Copies color, antialiasing and centered alignment from the number paint, then overrides the
    // size and typeface.
    mLabelTextPaint = new TextPaint(mNumberTextPaint);
    mLabelTextPaint.setTextSize(mLabelTextSize);
    mLabelTextPaint.setTypeface(Typeface.create("sans-serif-condensed-light", Typeface.NORMAL));
    mLinePaint.setColor(getResources().getColor(R.color.accent));
    mLinePaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.number_picker_line_stroke_width));

    mDetector = new GestureDetector(context, this);
    mScroller = new OverScroller(context, new AccelerateDecelerateInterpolator(), 0, 0, true);
    mScroller.setFriction(0.1f);
    mSelectedTextElement = new ViewElement();
    mUnselectedTextElement = new ViewElement();
    mIndicatorElement = new ViewElement();
  }

  private void setDefaults() {
    mSelectedPosition = 0;
    mNumberTextSize = getResources().getDimensionPixelSize(R.dimen.number_picker_number_text);
    mLabelTextSize = getResources().getDimensionPixelSize(R.dimen.number_picker_label_text);
    mLineHeight = getResources().getDimensionPixelSize(R.dimen.number_picker_line_height);
    mFlinging = false;
    mAlign = Paint.Align.LEFT;
    mScrollEnabled = true;
  }

  protected String format(Number value) {
    return value.toString();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Re-derives the offset from the cached index so the selected row stays centered after a
    // resize.
    mTopY = getTopY(mSelectedPosition);
    mSelectedTextElement.x = (w - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
    mUnselectedTextElement.x = mSelectedTextElement.x;
    // LEFT covers the left edge to the center, RIGHT covers the center to the right edge, and any
    // other value covers the full width; these ends are computed only here, so setAlign must be
    // called before layout to take effect.
    if (mAlign == Paint.Align.LEFT) {
      mIndicatorElement.startX = 0;
      mIndicatorElement.stopX = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2;
    } else if (mAlign == Paint.Align.RIGHT) {
      mIndicatorElement.startX = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2;
      mIndicatorElement.stopX = w;
    } else {
      mIndicatorElement.startX = 0;
      mIndicatorElement.stopX = w;
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // While the scroller runs, take its position and request another frame; when a fling has just
    // ended, snap to the nearest row.
    if (mScroller.computeScrollOffset()) {
      mTopY = mScroller.getCurrY();
      invalidate();
    } else if (mFlinging) {
      mFlinging = false;
      springToSelection();
    }

    int width = getWidth() - getPaddingLeft() - getPaddingRight();
    int height = getHeight();
    // Index of the first row drawn. With height 300, mLineHeight 100 and mTopY -100, the sum is
    // 50, so position 0 is at y 50, position 1 at y 150 (the center) and position 2 at y 250; with
    // mTopY -300, truncating division and remainder give position 1 at y -50, putting row 3 on the
    // center.
    int position = -((mTopY + height / 2) / mLineHeight);
    int selectedPosition = getSelectedPosition();
    // Animators change the elements without invalidating the view, so each frame of a running set
    // has to request the next one.
    if (mSet != null && mSet.isStarted()) {
      invalidate();
    }
    for (int y = (mTopY + height / 2) % mLineHeight; y <= mLineHeight / 2 + height; y += mLineHeight) {
      // Indices outside the list are skipped but still advance position, so the rows stay aligned.
      if (position >= 0 && position < getValues().size()) {
        boolean isSelected = position == selectedPosition;
        drawNumber(canvas, width, y, position, isSelected);
        // During the animation the selected row is drawn twice: the copy using the selected
        // element slides away while a second copy using the unselected element fades back in
        // place, along with a matching label copy.
        if (isSelected && mSet != null && mSet.isStarted()) {
          drawNumber(canvas, width, y, position, false);
          if (!TextUtils.isEmpty(mLabel)) {
            drawLabel(canvas, mUnselectedTextElement.x, mUnselectedTextElement.alpha);
          }
        }
      }
      position++;
    }
    // The main label follows the selected element's x at full opacity, so it slides out together
    // with the value.
    if (!TextUtils.isEmpty(mLabel)) {
      drawLabel(canvas, mSelectedTextElement.x, 1.0f);
    }
    // The indicator line fades along with the unselected rows.
    mLinePaint.setAlpha((int) (MAX_OPACITY * mUnselectedTextElement.alpha));
    canvas.drawLine(mIndicatorElement.startX, height / 2,
        mIndicatorElement.stopX, height / 2, mLinePaint);
  }

  private void drawNumber(Canvas canvas, int width, int y, int position, boolean isSelectedPosition) {
    // Fades by distance from the center line: with mLineHeight 100, a row 25 px off gets 255 - 0.5
    // * 230 = 140, and a row 50 px or more off gets 25.
    int alpha = (int) (MAX_OPACITY - Math.min(1, Math.abs(y - getHeight() / 2) * 1f / (mLineHeight / 2)) * (MAX_OPACITY - MIN_OPACITY));
    // The element alpha then scales the result, which lets the animation fade rows independently
    // of the scroll position.
    mNumberTextPaint.setAlpha((int) (alpha * (isSelectedPosition ? mSelectedTextElement.alpha : mUnselectedTextElement.alpha)));
    Number value = getValues().get(position);
    String valueString = format(value);
    mNumberTextPaint.getTextBounds(valueString, 0, valueString.length(), mNumberTextBounds);
    // Text wider than the padded width is shrunk in proportion (240 px of text in 200 px scales
    // the size by 200/240), and the bounds are measured again for the vertical centering.
    if (mNumberTextBounds.width() > width) {
      mNumberTextPaint.setTextSize((width * 1f / mNumberTextBounds.width()) * mNumberTextSize);
      mNumberTextPaint.getTextBounds(valueString, 0, valueString.length(), mNumberTextBounds);
    }
    // Using y plus half the text height as the baseline roughly centers the digits on y.
    canvas.drawText(valueString, isSelectedPosition ?
            mSelectedTextElement.x : mUnselectedTextElement.x,
        y + (mNumberTextBounds.bottom - mNumberTextBounds.top) / 2, mNumberTextPaint);
    // Restores the base size because every row shares this paint.
    mNumberTextPaint.setTextSize(mNumberTextSize);
  }

  private void drawLabel(Canvas canvas, int x, float alpha) {
    mLabelTextPaint.setAlpha((int) (MAX_OPACITY * alpha));
    // The label sits mLineHeight / 1.8 below the center line.
    canvas.drawText(mLabel.toUpperCase(Locale.getDefault()), x,
        getHeight() / 2 + mLineHeight / 1.8f, mLabelTextPaint);
  }

  /**
   * Builds a new set only when none is running; a call during a running set returns it unchanged.
   * The context must be an Activity, and the slide distance is the full display width. Timeline in
   * ms: at 0–300 the unselected rows fade out and the indicator collapses toward one end; at
   * 600+delay the selected value slides left for 300; at 900 the unselected rows fade back in over
   * 400 and the line regrows; at 1200 the selected element's alpha and x jump back.
   */
  public AnimatorSet animateSaveSet(int delay) {
    if (mSet == null || !mSet.isStarted()) {
      Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
      Point size = new Point();
      display.getSize(size);
      mSet = new AnimatorSet();
      mSet.playTogether(
          // Fade out the unselected values.
          ObjectAnimator.ofFloat(mUnselectedTextElement, "alpha", 1, 0).setDuration(300),
          // Animate over the line.
          mAlign == Paint.Align.LEFT ?
              ObjectAnimator.ofInt(mIndicatorElement, "stopX", mIndicatorElement.stopX, mIndicatorElement.startX).setDuration(300) :
              ObjectAnimator.ofInt(mIndicatorElement, "startX", mIndicatorElement.startX, mIndicatorElement.stopX).setDuration(300),
          // Slide the selected value off the screen.
          AnimationUtils.withStartDelay(ObjectAnimator.ofInt(mSelectedTextElement, "x",
              mSelectedTextElement.x, mSelectedTextElement.x - size.x).setDuration(300), 600l + delay),
          // Fade the unselected value back in.
          AnimationUtils.withAnimatorListener(
              AnimationUtils.withStartDelay(ObjectAnimator.ofFloat(mUnselectedTextElement, "alpha",
                  0, 1).setDuration(400), 900l), mEnableScrollAnimatorListener),
          // Animate over the line again.
          AnimationUtils.withStartDelay(mAlign == Paint.Align.LEFT ?
              ObjectAnimator.ofInt(mIndicatorElement, "stopX", mIndicatorElement.startX, mIndicatorElement.stopX).setDuration(300) :
              ObjectAnimator.ofInt(mIndicatorElement, "startX", mIndicatorElement.stopX, mIndicatorElement.startX).setDuration(300), 900l),
          // Reset the selected value.
          AnimationUtils.withStartDelay(ObjectAnimator.ofFloat(mSelectedTextElement, "alpha",
              1).setDuration(0), 1200l),
          AnimationUtils.withStartDelay(ObjectAnimator.ofInt(mSelectedTextElement, "x",
              mSelectedTextElement.x).setDuration(0), 1200l));
      mSet.start();
      mIsSaveSetAnimationRunning = true;
      // Scrolling stays off until mEnableScrollAnimatorListener sees the fade-in start at 900 ms.
      mScrollEnabled = false;
      // The external listener gets onAnimationStart here and onAnimationEnd from
      // mEnableScrollAnimatorListener, not from the set's own end.
      if (mSaveSetAnimatorListener != null) {
        mSaveSetAnimatorListener.onAnimationStart(mSet);
      }
      // Settles any partial scroll onto the nearest row.
      springToSelection();
    }
    return mSet;
  }

  public void setSaveSetAnimatorListener(Animator.AnimatorListener listener) {
    mSaveSetAnimatorListener = listener;
  }

  public boolean isAnimationRunning() {
    return mIsSaveSetAnimationRunning;
  }

  /**
   * Attached to the 900 ms fade-in, so its start, not the end of the set, releases scrolling,
   * re-centers the cached selection and reports the end to the external listener with the whole
   * set.
   */
  private final Animator.AnimatorListener mEnableScrollAnimatorListener = new Animator.AnimatorListener() {
    @Override
    public void onAnimationStart(Animator animation) {
      mIsSaveSetAnimationRunning = false;
      mScrollEnabled = true;
      scrollToPosition(mSelectedPosition);
      if (mSaveSetAnimatorListener != null) {
        mSaveSetAnimatorListener.onAnimationEnd(mSet);
      }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }
  };

  public void setAlign(Paint.Align align) {
    mAlign = align;
  }

  protected void setLabel(String label) {
    mLabel = label;
    invalidate();
  }

  /**
   * Side effect: recomputes and caches the index from the current offset, so the result tracks a
   * drag in progress.
   */
  public int getSelectedPosition() {
    mSelectedPosition = getPosition(mTopY);
    return mSelectedPosition;
  }

  private void setSelectedPosition(int position) {
    mSelectedPosition = position;
    mTopY = getTopY(mSelectedPosition);
    invalidate();
  }

  /**
   * Animates from the current offset by the difference to the target; onDraw applies the
   * scroller's progress.
   */
  private void scrollToPosition(int position) {
    mSelectedPosition = position;
    int targetTopY = getTopY(mSelectedPosition);
    mScroller.startScroll(0, mTopY, 0, -(mTopY - targetTopY));
    invalidate();
  }

  protected Number getSelectedValue() {
    return getValues().get(getSelectedPosition());
  }

  /**
   * A value not yet in the list is first handed to the subclass's addValue, and the assertion then
   * requires that it can be found.
   */
  public void setSelectedValue(Number value) {
    int position = getPositionForValue(value);
    if (position == -1) {
      addValue(value);
      position = getPositionForValue(value);
    }
    Assert.assertFalse(position == -1);
    setSelectedPosition(position);
  }

  /**
   * Same lookup and insertion as setSelectedValue, but animates to the row.
   */
  public void scrollToValue(Number value) {
    int position = getPositionForValue(value);
    if (position == -1) {
      addValue(value);
      position = getPositionForValue(value);
    }
    Assert.assertFalse(position == -1);
    scrollToPosition(position);
  }

  private int getPositionForValue(Number value) {
    for (int i = 0; i < getValues().size(); i++) {
      // Compare as floats so that 2 and 2.0 match.
      if (getValues().get(i).floatValue() == value.floatValue()) {
        return i;
      }
    }
    return -1;
  }

  private int getPosition(int topY) {
    // Rounds to the nearest row and clamps to the list. With mLineHeight 100, mTopY -140 gives
    // -(-190 / 100) = 1 and mTopY -160 gives -(-210 / 100) = 2; positive offsets clamp to 0.
    return Math.max(0, Math.min(getValues().size() - 1, -((topY - mLineHeight / 2) / mLineHeight)));
  }

  private int getTopY(int position) {
    return -(mLineHeight * position);
  }

  /**
   * The last row has the most negative offset, so minimum and maximum offsets run opposite to
   * positions.
   */
  private int getMinTopY() {
    return getTopY(getValues().size() - 1);
  }

  private int getMaxTopY() {
    return getTopY(0);
  }

  @Override
  @SuppressLint("ClickableViewAccessibility")
  public boolean onTouchEvent(MotionEvent event) {
    // Touches are always consumed, even while scrolling is disabled, so views beneath never
    // receive them.
    if (mScrollEnabled) {
      mDetector.onTouchEvent(event);
      // A drag that ends without a fling leaves the scroller idle, so it snaps here; a fling snaps
      // later in onDraw.
      if (event.getAction() == MotionEvent.ACTION_UP && !mScroller.computeScrollOffset()) {
        springToSelection();
      }
    }
    return true;
  }

  private void springToSelection() {
    int y = getTopY(getSelectedPosition());
    if (y != mTopY) {
      mScroller.springBack(0, mTopY, 0, 0, y, y);
    }
    invalidate();
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    // Moving the finger up gives a positive distanceY, which lowers mTopY toward later rows; the
    // result is clamped to the list.
    mTopY -= distanceY;
    mTopY = Math.min(Math.max(mTopY, getMinTopY()), getMaxTopY());
    invalidate();
    return true;
  }

  @Override
  public void onShowPress(MotionEvent e) {
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    mFlinging = true;
    mScroller.fling(0, mTopY, 0, (int) velocityY, 0, 0,
        getMinTopY(), getMaxTopY(), 0, 0);
    invalidate();
    return true;
  }

  @Override
  public boolean onDown(MotionEvent e) {
    // A new touch halts any fling or snap in progress so the finger takes over.
    mScroller.forceFinished(true);
    return false;
  }

  @Override
  public boolean onSingleTapUp(MotionEvent event) {
    boolean scrolled;
    // Turns the tap's distance from the center into an offset. With height 300, mLineHeight 100
    // and mTopY -100, a tap at y 250 gives -100 + (150 - 250) = -200, which is position 2, one row
    // below the selection.
    int positionTapped = getPosition((int) (mTopY + (getHeight() / 2 - event.getY())));
    if (getSelectedPosition() != positionTapped) {
      scrollToPosition(positionTapped);
      invalidate();
      scrolled = true;
    } else {
      scrolled = false;
    }
    return scrolled;
  }

  @Override
  public void onLongPress(MotionEvent e) {
    showCustomNumberDialog();
  }

  private void showCustomNumberDialog() {
    InputDialog dialog = new InputDialog(getContext());
    // Only Float pickers let the keyboard offer a decimal point.
    if (getValueType() == Float.class) {
      dialog.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    } else {
      dialog.setInputType(InputType.TYPE_CLASS_NUMBER);
    }
    dialog.setTitle(getTitle());
    dialog.setSubmitListener(new InputDialog.OnSubmitListener() {
      @Override
      public void onSubmit(String input) {
        addValueFromDialog(input.trim());
      }
    });
    dialog.show();
  }

  /**
   * Parses with the default locale's NumberFormat, which reads a leading number, ignores any text
   * after it and yields a Long or a Double. Empty input, a parse failure or a value rejected by
   * addValue all end in the too-big dialog; an accepted value becomes the selection without
   * animation.
   */
  private void addValueFromDialog(String number) {
    Number value = null;
    boolean valueAdded = false;
    if (!TextUtils.isEmpty(number)) {
      try {
        NumberFormat format = NumberFormat.getInstance();
        value = format.parse(number);
        valueAdded = addValue(value);
      } catch (ParseException ex) {
        // Handle below
      }
    }
    if (value != null && valueAdded) {
      setSelectedValue(value);
    } else {
      showCustomValueTooBigDialog();
    }
  }

  private void showCustomValueTooBigDialog() {
    new AlertDialog.Builder(getContext())
        .setMessage(R.string.custom_value_too_big)
        .setPositiveButton(R.string.ok, null)
        .create().show();
  }

  protected abstract String getTitle();

  protected abstract Class getValueType();

  protected abstract ArrayList<Number> getValues();

  protected abstract boolean addValue(Number value);

  /**
   * What the save-set animation moves: the x of a row's text, its alpha, and the ends of the
   * indicator line. ObjectAnimator sets them through the accessors.
   */
  public static class ViewElement {
    private int x;
    private float alpha = 1;
    private int startX;
    private int stopX;

    public int getX() {
      return x;
    }

    public void setX(int x) {
      this.x = x;
    }

    public float getAlpha() {
      return alpha;
    }

    public void setAlpha(float alpha) {
      this.alpha = alpha;
    }

    public int getStartX() {
      return startX;
    }

    public void setStartX(int startX) {
      this.startX = startX;
    }

    public int getStopX() {
      return stopX;
    }

    public void setStopX(int stopX) {
      this.stopX = stopX;
    }
  }
}
