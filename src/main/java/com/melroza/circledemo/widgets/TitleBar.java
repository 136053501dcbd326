/*
 * A title bar laid out in a RelativeLayout, with a back label pinned left, a title centred on the
 * whole bar and a row of action labels pinned right. The children are built in code, so both
 * constructors end up in the same setup, and XML inflation works through the AttributeSet
 * constructor. Actions are appended to the right-hand row in the order they are added, each bound
 * to its Action callback.
 */
package com.melroza.circledemo.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 标题栏：左侧返回、居中标题、右侧动作
 */
public class TitleBar extends RelativeLayout {

    private TextView mLeft;
    private TextView mTitle;
    private LinearLayout mActions;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 dp converted to pixels. At density 2 this gives 24 px of side padding and 8 px
        // between icon and text.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        mLeft = new TextView(context);
        mLeft.setText("返回");
        mLeft.setTextColor(0xFFFFFFFF);
        mLeft.setGravity(Gravity.CENTER_VERTICAL);
        mLeft.setCompoundDrawablePadding(pad / 3);
        mLeft.setPadding(pad, 0, pad, 0);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        addView(mLeft, lp);

        mTitle = new TextView(context);
        // The size is in sp, the default unit of setTextSize.
        mTitle.setTextSize(18);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centred on the whole bar rather than between the side views, so a long title can run
        // underneath them.
        lp.addRule(CENTER_IN_PARENT);
        addView(mTitle, lp);

        mActions = new LinearLayout(context);
        mActions.setGravity(Gravity.CENTER_VERTICAL);
        mActions.setPadding(0, 0, pad, 0);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(mActions, lp);
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    public void setTitleColor(int color) {
        mTitle.setTextColor(color);
    }

    public void setLeftImageResource(int resId) {
        // Puts the drawable to the left of the label text. 0 for the other sides means no
        // drawable, and passing 0 here removes the icon.
        mLeft.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setLeftClickListener(OnClickListener l) {
        mLeft.setOnClickListener(l);
    }

    /**
     * 添加右侧动作，返回显示该动作的 TextView
     */
    public View addAction(final Action action) {
        TextView view = new TextView(getContext());
        view.setText(action.getText());
        view.setTextSize(16);
        view.setGravity(Gravity.CENTER);
        // The listener passes the clicked view to the action, so one Action can act on its own
        // label.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.performAction(v);
            }
        });
        mActions.addView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    public interface Action {
        String getText();

        void performAction(View view);
    }

    /**
     * Supplies fixed text, so subclasses only implement performAction.
     */
    public static abstract class TextAction implements Action {
        private final String mText;

        public TextAction(String text) {
            mText = text;
        }

        @Override
        public String getText() {
            return mText;
        }
    }
}
