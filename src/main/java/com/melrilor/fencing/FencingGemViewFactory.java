/*
 * Sets up a banner inside an activity whose views are already in place: the close button hides the
 * whole banner, and the message text is shown as HTML-styled text whose click handling goes to
 * OpenExtrenalLinkListener.
 */
package com.melrilor.fencing;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FencingGemViewFactory {

    /**
     * The activity's layout must contain all three ids, since each lookup is cast and used without
     * a null check.
     */
    public void invoke(final Activity activity) {
        final TextView textView = (TextView) activity.findViewById(R.id.fencing_gem_view);
        final LinearLayout fencingGemLayout = (LinearLayout) activity.findViewById(R.id.fencing_gem_layout);
        ImageButton closeButton = (ImageButton) activity.findViewById(R.id.closeAdvertButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GONE rather than INVISIBLE, so the banner also gives up its space in the layout.
                fencingGemLayout.setVisibility(View.GONE);
            }
        });
        // Html.fromHtml turns markup in the string resource into styled text.
        textView.setText(Html.fromHtml(activity.getString(R.string.fencing_gem_message)));
        textView.setClickable(true);
        textView.setOnClickListener(new OpenExtrenalLinkListener(activity, R.string.navigate_to_www_fencinggem_com, R.string.www_fencing_gem_com));
    }
}
