/*
 * Shows the stored drone coordinates, read from preferences when the popup is built, or a
 * no-location message, along with a close button that dismisses the popup.
 */
package com.valdelix.gpspro.view.dialog;

import android.content.Context;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.valdelix.gpspro.R;
import com.valdelix.gpspro.utils.SpUtil;

import java.util.Locale;

/**
 * "Find drone" panel: shows the last drone position the control screen stored
 * (setLastLocation, keys drone_longitude / drone_latitude), or a note that none is known.
 */
public class FindDronePppu extends CenterPopupView {

    public FindDronePppu(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_find_drone;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        TextView tvLocation = findViewById(R.id.tv_find_drone_location);
        findViewById(R.id.btn_find_drone_close).setOnClickListener(v -> dismiss());
        float longitude = SpUtil.getSpUtil().getSPValue("drone_longitude", 0f);
        float latitude = SpUtil.getSpUtil().getSPValue("drone_latitude", 0f);
        // Both values are read with 0f as the fallback, so a missing entry and a stored position
        // of exactly 0, 0 both show the no-location text.
        if (longitude == 0f && latitude == 0f) {
            tvLocation.setText(R.string.find_drone_no_location);
        } else {
            // Latitude goes in first, then longitude, and the English locale keeps a dot as the
            // decimal separator.
            tvLocation.setText(String.format(Locale.ENGLISH,
                    getContext().getString(R.string.find_drone_location), latitude, longitude));
        }
    }
}
