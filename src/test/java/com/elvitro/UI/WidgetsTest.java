/*
 * Robolectric checks for three widgets. The handler test sends messages before and after clearing
 * the handler's weak reference to its owner and expects only the first to arrive. The decoration
 * test lays out a three-item RecyclerView at 400 by 800 pixels and reads each child's top inset.
 * The chat item test builds the view once from an attribute set and once in code, then compares
 * title, colour, image, background and checked state.
 */
package com.elvitro.UI;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvitro.music.util.UIHelper;
import com.elvitro.widgets.ChatListItemView;
import com.jalnovel.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * A field initializer, so each test method gets a fresh Activity taken through create, start
     * and resume.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void weakHandlerPassesMessagesWhileItsOwnerLives() {
        List<Integer> handled = new ArrayList<>();
        WeakReferenceHandler<IWeakReferenceHandler> handler = new WeakReferenceHandler<>(
                Looper.getMainLooper(), message -> handled.add(message.what));
        handler.sendEmptyMessage(1);
        // idle() delivers message 1 while the owner is still referenced.
        shadowOf(Looper.getMainLooper()).idle();
        handler.outClassWRef.clear(); // the owner is gone
        // The expected list shows this message is dropped once the owner reference is empty.
        handler.sendMessage(Message.obtain(handler, 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(1), handled);
    }

    @Test
    public void itemDecorationSpacesEveryItemButTheFirst() {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.addItemDecoration(new RecyclerViewItemDecoration(8));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {};
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("item " + position);
            }

            public int getItemCount() {
                return 3;
            }
        });
        // Attaching the list to the window gives it a parent. The explicit measure and layout then
        // fix its size so all three children are laid out.
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);
        List<Integer> tops = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Reads the top inset that the decoration wrote into the child's layout params during
            // layout.
            tops.add(list.getLayoutManager().getTopDecorationHeight(list.getChildAt(i)));
        }
        // The decoration's 8 is taken as dp and compared in pixels; at density 1.0 that is (int)(8
        // + 0.5) = 8.
        int space = UIHelper.dip2px(8);
        // The first item gets no space, and each later one gets the full spacing.
        assertEquals(Arrays.asList(0, space, space), tops);
    }

    @Test
    public void chatListItemFromXmlAndFromCode() throws Exception {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.name, "Ann")
                .addAttribute(R.attr.src, "@drawable/delay_frame_1").addAttribute(R.attr.checked, "true")
                .addAttribute(R.attr.text_color, String.valueOf(Color.RED)).build();
        ChatListItemView fromXml = new ChatListItemView(activity, attrs);
        TextView title = fromXml.findViewById(R.id.item_title);
        assertEquals("Ann", title.getText().toString());
        assertEquals(Color.RED, title.getCurrentTextColor());
        assertEquals(R.drawable.delay_frame_1, shadowOf(((ImageView) fromXml.findViewById(R.id.item_image)).getDrawable()).getCreatedFromResId());
        assertTrue(fromXml.isChecked());
        // Checked and unchecked give different background colours, with unchecked shown as white.
        assertEquals(0xff888888, ((ColorDrawable) fromXml.getBackground()).getColor());
        fromXml.setCheckedStatus(false);
        assertEquals(Color.WHITE, ((ColorDrawable) fromXml.getBackground()).getColor());
        fromXml.updateContent("See you", "10:00");
        assertEquals("See you", ((TextView) fromXml.findViewById(R.id.item_content)).getText().toString());
        assertEquals("10:00", ((TextView) fromXml.findViewById(R.id.item_time)).getText().toString());

        ChatListItemView fromCode = new ChatListItemView(activity);
        title = fromCode.findViewById(R.id.item_title);
        // Without attributes the title is empty, its text white, the image the launcher icon and
        // the background white.
        assertEquals("", title.getText().toString());
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        assertEquals(R.mipmap.ic_launcher, shadowOf(((ImageView) fromCode.findViewById(R.id.item_image)).getDrawable()).getCreatedFromResId());
        assertEquals(Color.WHITE, ((ColorDrawable) fromCode.getBackground()).getColor());
    }
}
