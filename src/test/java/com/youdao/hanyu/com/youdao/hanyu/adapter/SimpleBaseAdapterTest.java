/*
 * Tests the generic list adapter through an anonymous subclass that inflates one layout for every
 * row and binds one string into one TextView through the row's holder. The first test checks
 * recycling: a null convertView makes the adapter inflate a row and tag it with a holder, and
 * passing that row back returns the same view and tag, rebound to the new item. The second test
 * checks that each data operation changes the backing list and fires exactly one change
 * notification, starting from null data.
 */
package com.youdao.hanyu.com.youdao.hanyu.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.youdao.hanyu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class SimpleBaseAdapterTest {
    /**
     * Receives the isInitializeConvertView flag of every getItemView call, in call order, so a
     * test can tell an inflated row from a reused one. JUnit creates a new test instance for each
     * test, so the list starts empty in each test.
     */
    private final List<Boolean> fresh = new ArrayList<Boolean>();

    /**
     * Every position uses the same layout, so any row can be handed back as convertView for any
     * other position.
     */
    private SimpleBaseAdapter<String> adapter(Context context, List<String> data) {
        return new SimpleBaseAdapter<String>(context, data) {
            @Override
            public int getItemResource(int position) {
                return R.layout.activity_cropper;
            }

            @Override
            public View getItemView(int position, View convertView, ViewHolder holder, boolean isInitializeConvertView) {
                fresh.add(isInitializeConvertView);
                // The TextView is looked up through the holder rather than on the row, so a reused
                // row depends on the holder kept in its tag.
                TextView text = holder.getView(R.id.crop_confirm);
                text.setText(data.get(position));
                // Returns the convertView it was given, so getView's result is the row the adapter
                // inflated or the row it was handed.
                return convertView;
            }
        };
    }

    @Test
    public void recycledRowKeepsItsHolder() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(context);
        SimpleBaseAdapter<String> adapter = adapter(context, new ArrayList<String>(Arrays.asList("a", "b")));
        View row = adapter.getView(0, null, parent);
        Object holder = row.getTag();
        // The first row is passed back as convertView for position 1, so the adapter must reuse it
        // rather than inflate a new row.
        assertSame(row, adapter.getView(1, row, parent));
        assertSame(holder, row.getTag());
        // The first call inflated the row (true) and the second reused it (false).
        assertEquals(Arrays.asList(true, false), fresh);
        // The reused row now shows the second item, which shows the binding ran again on the kept
        // holder.
        assertEquals("b", ((TextView) row.findViewById(R.id.crop_confirm)).getText().toString());
    }

    @Test
    public void dataOpsChangeTheListAndNotify() {
        // Null data here means the operations below must also work when the adapter was created
        // without a list.
        SimpleBaseAdapter<String> adapter = adapter(RuntimeEnvironment.getApplication(), null);
        final int[] changes = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        adapter.replaceAll(Arrays.asList("a", "c"));
        adapter.add(1, "b");
        adapter.addAll(Arrays.asList("d"));
        // After replacing with "a" and "c", inserting "b" at index 1 and appending "d", the list
        // is a, b, c, d.
        assertEquals(4, adapter.getDataSize());
        assertEquals("b", adapter.getItem(1));
        adapter.replaceAll(Arrays.asList("x"));
        assertEquals(1, adapter.getCount());
        assertEquals("x", adapter.getItem(0));
        adapter.clear();
        assertEquals(0, adapter.getDataSize());
        // Five notifications: two replaceAll calls, add, addAll and clear, one each.
        assertEquals(5, changes[0]);
    }
}
