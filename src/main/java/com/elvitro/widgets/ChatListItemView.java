/*
 * A chat list row that inflates its layout into itself and shows an image, title, content text and
 * time. The constructor reads optional name, src, checked and text_color attributes from the app
 * namespace. Without them it falls back to the launcher icon, an unchecked state and white title
 * text. Callers fill content and time later through updateContent. setCheckedStatus stores the
 * flag that isChecked returns and switches the background between gray and white.
 */
package com.elvitro.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnovel.android.R;

public class ChatListItemView extends RelativeLayout {

    private ImageView mImageView;
    private TextView mTitle;
    private TextView mContent;
    private TextView mTime;
    private boolean mIsChecked;

    private static final String NAMESPACE = "http://schemas.android.com/apk/res-auto";

    public ChatListItemView(Context context) {
        this(context, null);
    }

    public ChatListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing this as the root attaches the inflated children directly to this view, so the
        // findViewById calls on rootView find them here.
        View rootView = View.inflate(context, R.layout.chat_list_item_view, this);
        mImageView = rootView.findViewById(R.id.item_image);
        mTitle = rootView.findViewById(R.id.item_title);

        // Defaults apply when created from code without attributes
        String titleText = null;
        int drawableId = R.mipmap.ic_launcher;
        boolean isChecked = false;
        int textColor = Color.WHITE;
        if (attrs != null) {
            titleText = attrs.getAttributeValue(NAMESPACE, "name");
            drawableId = attrs.getAttributeResourceValue(NAMESPACE, "src", R.mipmap.ic_launcher);
            isChecked = attrs.getAttributeBooleanValue(NAMESPACE, "checked", false);
            textColor = attrs.getAttributeIntValue(NAMESPACE, "text_color", Color.WHITE);
        }

        mTitle.setTextColor(textColor);
        setCheckedStatus(isChecked);
        // When attrs is null or has no name attribute, titleText stays null and TextView shows an
        // empty title.
        mTitle.setText(titleText);
        mImageView.setImageResource(drawableId);
        mContent = rootView.findViewById(R.id.item_content);
        // mContent and mTime are only looked up here, after the title and image are set;
        // updateContent writes through them.
        mTime = rootView.findViewById(R.id.item_time);
    }

    public void updateContent(CharSequence content, String time) {
        mContent.setText(content);
        mTime.setText(time);
    }

    public void setCheckedStatus(boolean checked) {
        this.mIsChecked = checked;
        // Both colors are ARGB ints with alpha 0xff, so either background is fully opaque: mid
        // gray when checked, white otherwise.
        int gray = 0xff888888;
        int white = 0xffffffff;
        if (mIsChecked) {
            setBackgroundColor(gray);
        } else {
            setBackgroundColor(white);
        }
    }

    public boolean isChecked() {
        return mIsChecked;
    }
}
