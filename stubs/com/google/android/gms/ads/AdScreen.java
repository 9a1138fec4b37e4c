package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Part of the Google Mobile Ads stand-in: the placeholder an ad shows, full screen, one solid
 * colour with the word "Ad". Closing it (dismiss or back) calls onClose.
 */
public class AdScreen {

    public static void show(Context context, DialogInterface.OnDismissListener onClose) {

        TextView view = new TextView(context);
        view.setText("Ad");
        view.setTextSize(48);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(110, 40, 130));

        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(view);
        dialog.setOnDismissListener(onClose);
        dialog.show();
    }
}
