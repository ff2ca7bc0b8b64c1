/*
 * Checks the annotation-driven injector, which sets each field marked with a view id to the view
 * found under a given root. A second injection into the same object overwrites only the fields
 * whose ids the new root contains. A field whose id the root lacks keeps its earlier value instead
 * of being cleared.
 */
package com.youdao.hanyu.com.youdao.hanyu.annotation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.youdao.hanyu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class InjectorTest {
    /**
     * Both fields are private, so the injector has to set them reflectively.
     */
    static class Target {
        @ViewId(R.id.CropImageView)
        private View image;
        @ViewId(R.id.crop_confirm)
        private TextView confirm;
    }

    @Test
    public void setsFoundIdsAndKeepsFieldsOfAbsentIds() {
        Context context = RuntimeEnvironment.getApplication();
        View whole = LayoutInflater.from(context).inflate(R.layout.activity_cropper, null);
        View part = LayoutInflater.from(context).inflate(R.layout.fragment_cropper, null);
        Target target = new Target();
        // The full layout contains both ids, so both fields are set here.
        Injector.inject(target, whole);
        TextView confirm = target.confirm;
        assertSame(whole.findViewById(R.id.crop_confirm), confirm);
        // a second root without crop_confirm replaces only the image
        Injector.inject(target, part);
        // The second root itself has the image id, since findViewById on a view returns the view
        // itself when its own id matches.
        assertSame(part, target.image);
        assertSame(confirm, target.confirm);
    }
}
