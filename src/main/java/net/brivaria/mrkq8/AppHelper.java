/*
 * Static helpers that the screens share: a null-or-empty test, an animated reveal of a hidden
 * view, a one-button message dialog, fragment navigation and opening a URL in another app.
 * Navigation casts the given Context to AppCompatActivity and adds the fragment to that activity's
 * content_container, so callers must pass an activity whose layout holds that container.
 */
package net.brivaria.mrkq8;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

public class AppHelper {

    public static boolean isEmptyString(String text) {
        return text == null || text.isEmpty();
    }

    //show a gone view, growing it from nothing to its own height
    public static void expand(final View v) {
        // The measure uses the parent's current width as an exact width and sets no height limit,
        // so targetHeight is the height the content wants at that width; v must already have a
        // parent.
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At interpolatedTime 1 the height goes back to WRAP_CONTENT so later content
                // changes still resize the view; before that it is a fraction of targetHeight,
                // e.g. 0.5 of 200 gives 100.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }
        };
        animation.setDuration(300);
        v.startAnimation(animation);
    }

    public static void showBasicMessageAlertDialog(Context ctx, String message) {
        new AlertDialog.Builder(ctx).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    public static void openScreen(Context ctx, Fragment fragment, Bundle bundle) {
        open(ctx, fragment, bundle, false);
    }

    public static void openScreenUp(Context ctx, Fragment fragment, Bundle bundle) {
        open(ctx, fragment, bundle, true);
    }

    //add the screen over the current one in the content container, on the back stack
    private static void open(Context ctx, Fragment fragment, Bundle bundle, boolean slideUp) {
        fragment.setArguments(bundle);
        // This cast throws ClassCastException for any Context that is not an AppCompatActivity,
        // such as the application context.
        FragmentTransaction transaction = ((AppCompatActivity) ctx).getSupportFragmentManager().beginTransaction();
        if (slideUp) {
            // The four slots are enter, exit, pop enter and pop exit, so the same two animations
            // also play when back pops the screen.
            transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, R.anim.slide_in_up, R.anim.slide_out_up);
        }
        // add keeps the current screen underneath instead of replacing it, and addToBackStack lets
        // back remove the new one; commit is carried out later on the main thread, not at once.
        transaction.add(R.id.content_container, fragment).addToBackStack(null).commit();
    }

    public static void openWebPage(Context ctx, String url) {
        ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    //the last path segment of a link, decoded, with dashes and underscores read as spaces
    public static String getTitleFromLink(String link) {
        String segment = Uri.parse(link).getLastPathSegment();
        // getLastPathSegment gives the decoded segment, so a path ending in winter_sale-2 gives
        // "winter sale 2"; a link with no path gives an empty string.
        return segment == null ? "" : segment.replace('-', ' ').replace('_', ' ');
    }
}
