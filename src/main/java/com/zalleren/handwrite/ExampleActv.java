/*
 * Shows the handwriting example screen by inflating its layout when the activity is created.
 */
package com.zalleren.handwrite;

import android.app.Activity;
import android.os.Bundle;

public class ExampleActv extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.handwrite_example_actv);
    }
}
