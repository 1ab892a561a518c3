/*
 * Stand-in for SimpleTooltip, which no registry here serves: a PopupWindow under (or, with Gravity.TOP, over) its
 * anchor, the text in its colour on the background colour, and an arrow in the arrow colour toward the anchor.
 */
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SimpleTooltip {
    private final Builder builder;

    private SimpleTooltip(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        // Any gravity other than Gravity.TOP puts the tooltip below its anchor here, unlike
        // SimpleTooltip, which can also place it at the start, end or centre.
        boolean top = builder.gravity == Gravity.TOP;
        TextView arrow = new TextView(builder.context);
        // The arrow is a text character here, unlike SimpleTooltip, which draws it as a shape.
        arrow.setText(top ? "\u25BC" : "\u25B2");
        arrow.setTextColor(builder.arrowColor);
        TextView text = new TextView(builder.context);
        text.setText(builder.text);
        text.setTextColor(builder.textColor);
        text.setBackgroundColor(builder.backgroundColor);
        text.setPadding(24, 12, 24, 12);
        LinearLayout content = new LinearLayout(builder.context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.addView(top ? text : arrow);
        content.addView(top ? arrow : text);
        content.measure(0, 0);
        PopupWindow popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.showAsDropDown(builder.anchorView, 0, top ? -builder.anchorView.getHeight() - content.getMeasuredHeight() : 0);
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private CharSequence text;
        private int gravity;
        private int backgroundColor;
        private int textColor;
        private int arrowColor;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder backgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder arrowColor(int arrowColor) {
            this.arrowColor = arrowColor;
            return this;
        }

        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
