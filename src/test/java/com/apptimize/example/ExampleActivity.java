/*
 * Builds the example screen in code: a LinearLayout with a "Welcome" TextView and a "Buy" Button.
 * The two views are kept in package-visible fields, so other code in the package can reach them.
 */
package com.apptimize.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

// The example app: one screen with a title and a button, the views that visual changes reach.
public class ExampleActivity extends Activity {
    TextView title;
    Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        title = new TextView(this);
        title.setText("Welcome");
        button = new Button(this);
        button.setText("Buy");
        layout.addView(title);
        layout.addView(button);
        // Set last, once both children are in the layout.
        setContentView(layout);
    }
}
