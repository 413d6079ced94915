/*
 * Shows a one-button prompt asking the user to rate the app. The dialog is created on the given
 * activity, and nothing records whether the user answered it.
 */
package shree.remindme.supports;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class RateDialogHelper {

    /**
     * The button opens this app's page in the store, named by the package of the given activity.
     */
    public static void showRateDialog(final Activity activity) {

        new PromptDialog(activity)
                .setDialogType(0)
                .setAnimationEnable(true)
                .setTitleText("Rate App")
                .setContentText("If you enjoy using this app, please take a moment to rate it.")
                .setPositiveListener("Rate Now", new PromptDialog.PromptClickListener() {
                    @Override
                    public void onClick(PromptDialog dialog) {

                        // The link is built from getPackageName, so it follows whatever package
                        // the activity runs under.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                "https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                        dialog.dismiss();
                    }
                }).show();
    }
}
