/*
 * Shows one coupon's image, found by the id in the fragment arguments, and lets the user redeem it
 * by typing a code into a dialog. onCreate resolves the coupon and reads the screen width.
 * onCreateView loads the image sized to that width and shows the redeemed state. Tapping the image
 * opens the code dialog, whose OK button comes back to the DialogInterface onClick, where the
 * typed text is compared with the coupon's redemption code. onStart asks for a login when the
 * coupon requires one and no user is logged in; OK opens the login form, Cancel leaves the screen.
 */
package com.lorsalix.android.queeryme.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.Coupon;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.screens.MainActivity;
import com.lorsalix.android.queeryme.settings.LoginFragment;

public class CouponFragment extends MetaFragment implements View.OnClickListener, DialogInterface.OnClickListener, Utils.OKCancelDialogListener {
    protected String TAG = "CouponFragment";

    protected Activity parent;
    /**
     * Stays -1 when no arguments are supplied, and DataVault.getCoupon is then called with -1.
     */
    protected int couponID = -1;
    protected ImageView imageView;
    protected TextView redeemedText;
    protected EditText codeEntry;
    /**
     * Full display width in pixels, read once in onCreate and sent with the image request so the
     * image can be scaled to fit the screen.
     */
    protected int maxwidth;

    protected Coupon theCoupon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        parent = getActivity();

        WindowManager wm = (WindowManager) parent.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        maxwidth = size.x;

        Bundle arguments = getArguments();

        if (arguments != null) {
            couponID = arguments.getInt("coupon_id");
            // The argument title is set first so the screen still has a title when the coupon
            // lookup fails; a non-empty coupon name below replaces it.
            setTitle(arguments.getString("title"));
        }

        theCoupon = DataVault.getCoupon(couponID);

        if (theCoupon != null && theCoupon.getName() != null && theCoupon.getName().length() > 0) {
            setTitle(theCoupon.getName());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_coupon, parent, false);

        // With no coupon the bare layout is returned, and imageView and redeemedText stay unset.
        if (theCoupon != null) {
            redeemedText = (TextView)v.findViewById(R.id.couponRedeemed);
            redeemedText.setText(DataVault.translateString("Redeemed").toUpperCase());

            imageView = (ImageView) v.findViewById(R.id.coupon);
            if (imageView != null) {
                // The request carries the coupon id and the width read in onCreate, so a screen
                // 1080 pixels wide asks for maxwidth=1080.
                String url = "http://www.sample-host.example/display/viewimage_coupon.php?id=" + theCoupon.getId() + "&maxwidth=" + maxwidth;
                Glide.with(this.getActivity()).load(url).into(imageView);
                imageView.setOnClickListener(this);

                if (theCoupon.isRedeemed()) {
                    // A dark red tint at alpha 200 of 255 marks a redeemed coupon; the same tint
                    // is applied after a successful redemption.
                    imageView.setColorFilter(Color.argb(200, 100, 0, 0));
                }
            }
            if (theCoupon.isRedeemed()) {
                redeemedText.setVisibility(View.VISIBLE);
            } else {
                redeemedText.setVisibility(View.GONE);
            }
        }

        return v;
    }

    public void onClick(View v) {
        // Only the image of an unredeemed coupon opens the dialog; taps on a redeemed coupon do
        // nothing.
        if (v == imageView && !theCoupon.isRedeemed()) {
            LayoutInflater inflater = this.getActivity().getLayoutInflater();

            AlertDialog.Builder builder = new AlertDialog.Builder(parent);
            builder.setTitle(DataVault.translateString("Coupon Redemption"));

            View dv = inflater.inflate(R.layout.dialog_coupon_pin, null);
            TextView tv = (TextView)dv.findViewById(R.id.couponInstructions);
            if (tv != null) {
                tv.setText(DataVault.translateString("Enter the coupon redemption code below:"));
            }

            // Kept in a field because the OK handler reads it after the dialog closes; each new
            // dialog replaces it.
            codeEntry = (EditText)dv.findViewById(R.id.couponPin);
            builder.setView(dv);
            // OK is routed to this fragment's DialogInterface onClick, while Cancel has no
            // listener and only dismisses the dialog.
            builder.setPositiveButton(DataVault.translateString("OK"), this);
            builder.setNegativeButton(DataVault.translateString("Cancel"), null);

            AlertDialog alert = builder.create();
            alert.show();
        }

    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        Log.e(TAG, "Check the code");
        // Exact, case-sensitive string match, so "abc" typed against a code of "ABC" is rejected.
        if (codeEntry.getText().toString().equals(theCoupon.getRedemptionCode()) == false) {
            Utils.showOKDialog(parent, "Coupon Redemption", "That coupon redemption code is invalid. Please try again.", null);
        } else {
            // After DataVault records the redemption, the views are updated in place because the
            // layout is not rebuilt.
            DataVault.redeemCoupon(theCoupon.getId());
            imageView.setColorFilter(Color.argb(200, 100, 0, 0));
            redeemedText.setVisibility(View.VISIBLE);
            Utils.showOKDialog(parent, "Coupon Redemption", "The coupon has been redeemed.", null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, ">>> onStart <<<");

        // A user id of -1 is treated here as no logged-in user.
        if (theCoupon != null && theCoupon.requiresLogin() == true && MainActivity.getUserID() == -1) {
            Utils.showOKCancelDialog(this.getActivity(), "Login Required", DataVault.translateString("Please log in or register to view coupons."), this);
        }
    }

    /**
     * OK in the login prompt replaces the content frame with LoginFragment and pushes it under
     * "form_login", so Back returns to this coupon.
     */
    public void okPressed() {
        FragmentManager fm = MainActivity.TheMainActivity.getSupportFragmentManager();
        LoginFragment fragment = new LoginFragment();

        Bundle args = new Bundle();
        args.putString("title", DataVault.translateString("My Login"));
        fragment.setArguments(args);

        fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack("form_login").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    }

    public void cancelPressed() {
        // Cancel in the login prompt pops the back stack at once, leaving the coupon screen.
        this.getFragmentManager().popBackStackImmediate();
    }
}
