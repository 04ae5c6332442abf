/*
 * A pill-shaped input bar: a custom ViewGroup that builds its children in code from XML attributes
 * or a style constant. It sizes and places them as fixed fractions of its own size and strokes the
 * rounded border and divider lines itself. Style VALUE1 has only a left button, VALUE2 adds a
 * right button and VALUE3 adds a middle text button; every style also gets a left label and a
 * single-line EditText. initView creates the children, onMeasure gives them percentage specs and
 * onLayout places them left to right, centred vertically. Right and middle button clicks and every
 * text change go to the one registered OREInputViewCallback, and setStyle tears the children down
 * and rebuilds them.
 */
package com.solvimex.bedding.smartbedwifi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solvimex.bedding.smartbedwifi.R;

public class OREInputView extends ViewGroup {
    /**
     * Style values read from the style attribute or passed to setStyle; initView, onMeasure and
     * onDraw each branch on them.
     */
    public static final int OREINPUTVIEW_STYLE_VALUE1 = 0;
    public static final int OREINPUTVIEW_STYLE_VALUE2 = 1;
    public static final int OREINPUTVIEW_STYLE_VALUE3 = 2;

    protected Context mContext;
    protected Button mLeftBtn;
    protected Button mRightBtn;
    protected Button mMidBtn;
    protected EditText mEditText;

    protected TextView mLeftTv;
    /**
     * Single listener for right-button clicks, middle-button clicks and text changes; it stays
     * null until setCallback gets a non-null value, and each forward checks for null first.
     */
    protected OREInputViewCallback mCallback;
    protected int mStyle;
    protected Paint localPaint;

    /**
     * Used for the border stroke and also as the text colour of the label, the button titles and
     * the edit text, so this one attribute colours the whole bar.
     */
    protected int mBorderColor = Color.WHITE;
    /**
     * Stroke width in pixels; onDraw also insets the arcs and the top and bottom lines by this
     * amount.
     */
    protected int mBorderWidth = 5;
    protected boolean isInit = false;

    protected Drawable leftImage;
    protected Drawable rightImage;
    protected String leftTitle;
    protected String midTitle;
    protected String rightTitle;
    /**
     * Pixel size shared by the middle button, the right button title and the left label, since
     * each applies it with COMPLEX_UNIT_PX.
     */
    protected float midTitleSize;

    protected float editTextSize;
    protected String hint;
    /**
     * Character limit kept by the text watcher in initView; it is also passed to setMaxEms.
     */
    protected int maxLength;
    protected int editTextType;
    protected int hintColor;
    protected boolean editEnable;


    /**
     * Runs the attribute constructor with no attributes, so every field takes its default (style
     * VALUE1), then setStyle rebuilds the children only when the given style differs.
     */
    public OREInputView(Context context, int style) {
        this(context, null);
        setStyle(style);
    }

    /**
     * Every attribute is read into a field before initView, because initView builds the children
     * from these fields and never rereads the attributes.
     */
    public OREInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // Each default applies when the attribute is missing.
        TypedArray array = mContext.obtainStyledAttributes(attrs, R.styleable.OREInputView);
        mStyle = array.getInteger(R.styleable.OREInputView_style, OREINPUTVIEW_STYLE_VALUE1);
        mBorderWidth = array.getInt(R.styleable.OREInputView_borderWidth, 5);
        mBorderColor = array.getInt(R.styleable.OREInputView_borderColor, Color.WHITE);
        leftImage = array.getDrawable(R.styleable.OREInputView_leftImage);
        rightImage = array.getDrawable(R.styleable.OREInputView_rightImage);
        midTitle = array.getString(R.styleable.OREInputView_midTitle);
        leftTitle = array.getString(R.styleable.OREInputView_leftTitle);
        rightTitle = array.getString(R.styleable.OREInputView_rightTitle);
        midTitleSize = array.getDimension(R.styleable.OREInputView_midTitleSize, 10);
        editTextSize = array.getDimension(R.styleable.OREInputView_editTextSize, 10);
        hint = array.getString(R.styleable.OREInputView_hint);
        maxLength = array.getInt(R.styleable.OREInputView_maxLength, 32);
        editTextType = array.getInt(R.styleable.OREInputView_editTextType, EditorInfo.TYPE_CLASS_TEXT);
        hintColor = array.getColor(R.styleable.OREInputView_editHintColor, Color.WHITE);
        editEnable = array.getBoolean(R.styleable.OREInputView_editEnable, true);

        localPaint = new Paint();
        // Released once every attribute has been read; nothing below touches the array.
        array.recycle();
        // A ViewGroup skips onDraw by default; turning that off lets onDraw stroke the border.
        setWillNotDraw(false);
        initView();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Alpha is forced to opaque after the colour is set, so any alpha in the border colour is
        // dropped for the stroke.
        localPaint.setStrokeWidth(mBorderWidth);
        localPaint.setColor(mBorderColor);
        localPaint.setAlpha(0xFF);
        // The arcs' boxes take the outer 15% of the width at each end and the straight edges run
        // from 7.5% to 92.5%; for a 400 x 60 view with border 5 the left arc sits in (5,5)-(60,55)
        // and the top line runs from x 30 to 370 at y 5.
        localPaint.setStyle(Paint.Style.STROKE);
        // 左半圆
        canvas.drawArc(new RectF(mBorderWidth, mBorderWidth, (float) (0.15 * getWidth()), getHeight() - mBorderWidth),
                90,
                180,
                false,
                localPaint);
        // 右半圆
        canvas.drawArc(new RectF((float) (0.85 * getWidth()), mBorderWidth, getWidth() - mBorderWidth, getHeight() - mBorderWidth),
                -90,
                180,
                false,
                localPaint);
        // 上半线
        canvas.drawLine(0.075f * getWidth(), mBorderWidth, 0.925f * getWidth(), mBorderWidth, localPaint);
        // 下半线
        canvas.drawLine(0.075f * getWidth(), getHeight() - mBorderWidth, 0.925f * getWidth(), getHeight() - mBorderWidth, localPaint);

        // Divider at 20% of the width, the right edge of the label's measured strip, spanning the
        // middle 70% of the height; a 400 x 60 view puts it at x 80 from y 9 to 51.
        canvas.drawLine(0.2f * getWidth(), 0.15f * getHeight(), 0.2f * getWidth(), 0.85f * getHeight(), localPaint);
        switch (mStyle) {
            case OREINPUTVIEW_STYLE_VALUE1:
                break;
            case OREINPUTVIEW_STYLE_VALUE2:
                break;
            // VALUE3's extra divider at 35% lines up with the end of the middle button when the
            // left button gets its full 10%: 5% margin + 10% + 5% + 15% = 35%.
            case OREINPUTVIEW_STYLE_VALUE3:
                { // 中间分界线
                    canvas.drawLine(0.35f * getWidth(), 0.15f * getHeight(), 0.35f * getWidth(), 0.85f * getHeight(), localPaint);
                }
                break;

        }
        super.onDraw(canvas);
    }

    /**
     * Creates the children for the current style and adds them in a fixed order, buttons first,
     * then the label, then the edit text, so later children draw over earlier ones where they
     * overlap. mStyle must be one of the three constants, since the left button is created only
     * inside the switch cases and used right after it.
     */
    private void initView() {
        switch (mStyle) {
            case OREINPUTVIEW_STYLE_VALUE1: {
                mLeftBtn = new Button(mContext);
                addView(mLeftBtn);
            }
            break;
            case OREINPUTVIEW_STYLE_VALUE2: {
                mLeftBtn = new Button(mContext);
                mRightBtn = new Button(mContext);
                // Cleared first so the button has no default button background when no right image
                // is given.
                mRightBtn.setBackground(null);
                if (rightImage != null) {
                    mRightBtn.setBackground(rightImage);
                }

                if (rightTitle != null) {
                    mRightBtn.setAllCaps(false);
                    mRightBtn.setText(rightTitle);
                    mRightBtn.setTextColor(mBorderColor);
                    mRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, midTitleSize);
                }
                // Reads mCallback at click time, so a callback set after construction still
                // receives the taps.
                mRightBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCallback != null) {
                            mCallback.onRightBtnClick();
                        }
                    }
                });
                addView(mLeftBtn);
                addView(mRightBtn);
            }
            break;
            case OREINPUTVIEW_STYLE_VALUE3: {
                mLeftBtn = new Button(mContext);
                mMidBtn = new Button(mContext);
                if (midTitle != null){
                    mMidBtn.setText(midTitle);
                }
                mMidBtn.setAllCaps(false);
                mMidBtn.setTextColor(mBorderColor);
                mMidBtn.setBackground(null);
                mMidBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, midTitleSize);
                mMidBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCallback != null) {
                            mCallback.onMidBtnClick();
                        }
                    }
                });
                addView(mLeftBtn);
                addView(mMidBtn);
            }
            break;
        }
        // Same background rule for the left button in every style: none unless a left image was
        // supplied.
        mLeftBtn.setBackground(null);
        if (leftImage != null) {
            mLeftBtn.setBackground(leftImage);
        }
        // The label is always created and added; a null leftTitle only skips its text and
        // formatting.
        mLeftTv = new TextView(mContext);
        if (leftTitle != null) {
            mLeftTv.setAllCaps(false);
            mLeftTv.setGravity(Gravity.CENTER_HORIZONTAL);
            mLeftTv.setText(leftTitle);
            mLeftTv.setTextColor(mBorderColor);
            mLeftTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, midTitleSize);
        }
        addView(mLeftTv);


        mEditText = new EditText(mContext);
        mEditText.setBackground(null);
        mEditText.setTextColor(mBorderColor);
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextSize);
        mEditText.setSingleLine(true);
        // This caps the width in ems, not the number of characters; the character limit is kept by
        // afterTextChanged below.
        mEditText.setMaxEms(maxLength);
        mEditText.setInputType(editTextType);
        mEditText.setHintTextColor(hintColor);
        mEditText.setEnabled(editEnable);
        // A null or empty hint attribute leaves the EditText's own hint untouched.
        if (!TextUtils.isEmpty(hint)) {
            mEditText.setHint(hint);
        }
        mEditText.addTextChangedListener(new TextWatcher() {

            // Holds the text reference seen before the latest change; afterTextChanged reads its
            // length to decide whether to trim.
            private CharSequence temp;
            private int editStart, editEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every change, including text set through setEditText, and hands the
                // callback the whole current text as a String.
                if (mCallback != null){
                    mCallback.onEditTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // When temp's length exceeds maxLength, one delete removes from just before the
                // selection start to the selection end, then the text is written back and the
                // cursor moved to the end. Example: maxLength 32 and a 33rd character typed with
                // the cursor at 33 deletes range 32 to 33.
                editStart = mEditText.getSelectionStart();
                editEnd = mEditText.getSelectionEnd();
                if (temp.length() > maxLength) {
                    s.delete(editStart - 1, editEnd);
                    mEditText.setText(s);
                    mEditText.setSelection(s.length());
                }
            }
        });

        addView(mEditText);
    }

    /**
     * Needs a bounded size in both directions: if either mode is UNSPECIFIED both sizes become 0,
     * so the view and every child measure to zero. Each child spec below is a fixed fraction of
     * the resolved size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            if (heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST) {

            } else {
                widthSize = 0;
                heightSize = 0;
            }
        } else {
            widthSize = 0;
            heightSize = 0;
        }

        if (mLeftTv != null) {
            int height = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.UNSPECIFIED);
            // The label gets exactly 20% of the width, the strip left of the divider drawn at 20%,
            // and its natural height.
            int width = MeasureSpec.makeMeasureSpec((int) (0.2 * widthSize), MeasureSpec.EXACTLY);
            mLeftTv.measure(width, height);
        }

// 左侧Icon
        if (mLeftBtn != null) {
            // Both specs carry the same EXACTLY mode bits, so Math.min on the packed ints picks
            // the smaller size and the button becomes a square of min(80% of height, 10% of
            // width). Example: 400 x 60 gives min(48, 40), a 40 x 40 button.
            int imageHeight = MeasureSpec.makeMeasureSpec((int) (0.8 * heightSize), MeasureSpec.EXACTLY);
            int imageWidth = MeasureSpec.makeMeasureSpec((int) (0.1 * widthSize), MeasureSpec.EXACTLY);
            mLeftBtn.measure(Math.min(imageWidth, imageHeight), Math.min(imageWidth, imageHeight));
        }

// 右侧Icon
        if (mRightBtn != null) {
            // Same square rule as the left button.
            int imageHeight = MeasureSpec.makeMeasureSpec((int) (0.8 * heightSize), MeasureSpec.EXACTLY);
            int imageWidth = MeasureSpec.makeMeasureSpec((int) (0.1 * widthSize), MeasureSpec.EXACTLY);
            mRightBtn.measure(Math.min(imageHeight, imageWidth), Math.min(imageHeight, imageWidth));
        }

// 中间按钮
        if (mMidBtn != null) {
            int height = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
            // The middle button gets 15% of the width at full height.
            int width = MeasureSpec.makeMeasureSpec((int) (0.15 * widthSize), MeasureSpec.EXACTLY);
            mMidBtn.measure(width, height);
        }

        if (mEditText != null) {
            int height = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
            int width;
            // VALUE1 has no second button, so the edit text gets 75% of the width; the other two
            // styles leave room for the middle or right button with 65%.
            if(mStyle == OREINPUTVIEW_STYLE_VALUE1){
                width = MeasureSpec.makeMeasureSpec((int)(0.75 * widthSize), MeasureSpec.EXACTLY);
            }else{
                width = MeasureSpec.makeMeasureSpec((int)(0.65 * widthSize), MeasureSpec.EXACTLY);

            }
            mEditText.measure(width, height);
        }
        // Reports the resolved size, which is 0 x 0 whenever a mode was UNSPECIFIED.
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        // Only the width and height (r - l, b - t) are used since child coordinates are relative
        // to this view; margin is 5% of the width and separates the buttons and the edit text.
        int margin = (int) (width * 0.05);
        if (mLeftTv != null) {
            // The label starts at x 0 and is centred vertically, so it overlaps the area of the
            // left button placed next.
            mLeftTv.layout(0, (int) (0.5 * (b - t) - 0.5 * mLeftTv.getMeasuredHeight()),
                    (mLeftTv.getMeasuredWidth()),
                    (int) (0.5 * (b - t) + 0.5 * mLeftTv.getMeasuredHeight()));
        }

        // left edge and width of the last placed button
        int left = 0;
        int prevWidth = 0;
        // Placed one margin in from the left edge; for width 400, margin 20 and a 40 px button it
        // spans x 20 to 60.
        if (mLeftBtn != null) {
            int childHeight = mLeftBtn.getMeasuredHeight();
            left = margin;
            int top = (int) (0.5 * (b - t) - 0.5 * childHeight);
            prevWidth = mLeftBtn.getMeasuredWidth();
            int imageHeight = mLeftBtn.getMeasuredHeight();
            mLeftBtn.layout(left,
                    top,
                    left + prevWidth,
                    top + imageHeight);
        }

        // spacing before the edit text, only used when there is no middle button
        int gap = 0;
        if (mMidBtn != null) {
            int childHeight = mMidBtn.getMeasuredHeight();
            // Continuing the example: left = 20 + 40 + 20 = 80, so a 60 px middle button spans x
            // 80 to 140 and the edit text then starts at 140 with no gap.
            left = left + prevWidth + margin;
            int top = (int) (0.5 * (b - t) - 0.5 * childHeight);
            prevWidth = mMidBtn.getMeasuredWidth();
            int imageHeight = mMidBtn.getMeasuredHeight();
            mMidBtn.layout(left,
                    top,
                    left + prevWidth,
                    top + imageHeight);
        } else {
            gap = margin;
        }

        // mEditText needs no null check here because initView always creates it. Without a middle
        // button: 20 + 40 + 20 = 80, so VALUE1's 300 px edit text ends at 380 and VALUE2's 260 px
        // one at 340.
        left = left + prevWidth + gap;
        int childHeight = mEditText.getMeasuredHeight();
        int top = (int) (0.5 * (b - t) - 0.5 * childHeight);
        int editTextWidth = mEditText.getMeasuredWidth();
        int editTextHeight = mEditText.getMeasuredHeight();
        mEditText.layout(left,
                top,
                left + editTextWidth,
                top + editTextHeight);

        // 右侧Icon
        if (mRightBtn != null) {
            int imageWidth = mRightBtn.getMeasuredWidth();
            int imageHeight = mRightBtn.getMeasuredHeight();
            // minLeft is the larger of a value and maxLeft and is then capped at maxLeft, so it
            // always ends as maxLeft, one margin from the right edge. Example: width 400 and a 40
            // px button give 400 - 40 - 20 = 340, right after a VALUE2 edit text ending at 340.
            int maxLeft = width - imageWidth - margin;
            int minLeft = Math.max(left + editTextWidth + margin, maxLeft);
            if (minLeft > maxLeft) {
                minLeft = maxLeft;
            }
            top = (int) (0.5 * (b - t) - 0.5 * imageHeight);
            mRightBtn.layout(minLeft,
                    top,
                    minLeft + imageWidth,
                    top + imageHeight);
        }
    }

    public void setEditEnable(boolean editEnable) {
        if (mEditText != null) {
            this.editEnable = editEnable;
            mEditText.setEnabled(this.editEnable);
        }
    }

    /**
     * The text watcher fires on this change, so the callback's onEditTextChange runs as well.
     */
    public void setEditText(String content) {
        if (mEditText != null) {
            mEditText.setText(content);
        }
    }

    /**
     * Sets the left button's own text, not the label built from leftTitle, and leaves the
     * leftTitle field unchanged.
     */
    public void setLeftTitle(String title){
        if (mLeftBtn != null){
            mLeftBtn.setText(title);
        }
    }

    /**
     * No effect unless the style is VALUE2, the only style that creates a right button.
     */
    public void setRightTitle(String title){
        if (mRightBtn != null){
            mRightBtn.setText(title);
        }
    }

    public void setCallback(OREInputViewCallback callback) {
        // Null and an equal callback are ignored, so once set the callback can be replaced but
        // never cleared here.
        if (callback != null && callback.equals(mCallback) == false) {
            mCallback = callback;
        }
    }

    /**
     * Changes only the current edit text; editTextType is not updated, so a rebuild by setStyle
     * goes back to the attribute's type.
     */
    public void setEditTextType(int type) {
        if (mEditText != null) {
            mEditText.setInputType(type);
        }
    }

    /**
     * Rebuilds from scratch: all children are removed and recreated by initView from the stored
     * fields, so typed text is lost and any held references to the old child views go stale.
     * Passing the current style does nothing.
     */
    public void setStyle(int style) {
        if (mStyle != style) {
            this.mStyle = style;
            removeAllViews();
            mLeftBtn= null;
            mRightBtn= null;
            mMidBtn= null;
            mEditText= null;
            initView();
        }
    }

    public void setLeftImage(Drawable leftImage) {
        // Ignores null and an equal drawable; the field changes only when a left button exists,
        // which initView always provides, so a later rebuild keeps the new image.
        if (leftImage != null && leftImage.equals(this.leftImage) == false) {
            if (mLeftBtn != null) {
                this.leftImage = leftImage;
                mLeftBtn.setBackground(this.leftImage);
            }
        }
    }

    public void setRightImage(Drawable rightImage) {
        // Stored only when a right button exists (VALUE2); otherwise the drawable is dropped and a
        // later switch to VALUE2 uses the earlier one.
        if (rightImage != null && rightImage.equals(this.rightImage) == false) {
            if (mRightBtn != null) {
                this.rightImage = rightImage;
                mRightBtn.setBackground(this.rightImage);
            }
        }
    }

    public void setMidTitle(String midTitle) {
        // Empty or unchanged titles are ignored, and outside VALUE3 the title is not stored, so
        // getMidTitle keeps returning the earlier value.
        if (!TextUtils.isEmpty(midTitle) && midTitle.equals(this.midTitle) == false) {
            if (mMidBtn != null) {
                this.midTitle = midTitle;
                mMidBtn.setText(this.midTitle);
            }
        }
    }

    public String getMidTitle() {
        return this.midTitle;
    }

    public void setHint(String hint) {
        // Unlike the other setters, the hint is stored even without an edit text, so the next
        // rebuild picks it up; an empty hint is ignored, so it cannot be cleared here.
        if (!TextUtils.isEmpty(hint)) {
            this.hint = hint;
            if (mEditText != null) {
                mEditText.setHint(this.hint);
            }
        }
    }

    /**
     * Returns null only when no edit text exists; otherwise the current text, which may be empty.
     */
    public String getEditText() {
        if (mEditText != null) {
            return mEditText.getText().toString();
        }
        return null;
    }

    public interface OREInputViewCallback {
        void onRightBtnClick();

        void onMidBtnClick();
        void onEditTextChange(String s);
    }
}
