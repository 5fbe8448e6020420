/*
 * Shows the credits page, filling two labels from HTML string resources and making the links in
 * each one tappable.
 */
package com.eldatro.android.playground;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class CreditsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credits_page);
        TextView creditsLabel = findViewById(R.id.OSMDescriptorText);
        String s = getString(R.string.osm_desc);
        creditsLabel.setText(Html.fromHtml(s));
        // Without LinkMovementMethod the links parsed from the HTML would show but would not
        // respond to taps.
        creditsLabel.setMovementMethod(LinkMovementMethod.getInstance());
        creditsLabel = findViewById(R.id.OSMContribsText);
        creditsLabel.setText(Html.fromHtml(getString(R.string.osm_comtrib)));
        creditsLabel.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
