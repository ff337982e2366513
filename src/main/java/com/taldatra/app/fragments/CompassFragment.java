/*
 * Shows a compass image plus magnetic and true heading text driven by the orientation sensor.
 * onSensorChanged smooths each reading over time and damps that smoothing while vertical
 * acceleration departs from its own average. It then holds the shown heading inside a 1°
 * hysteresis band before rotating the image. True heading adds a declination computed from the
 * last location saved in preferences. Sensors start on resume and after the enter animation, and
 * stop on pause and after the exit animation. init() sizes the image, reads the display rotation,
 * and reruns on each configuration change.
 */
package com.taldatra.app.fragments;

import android.graphics.Typeface;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.fragments.dialogs.CompassInfoDialog;
import com.taldatra.app.util.SP;
import com.taldatra.app.widgets.ConfigurationChangeClient;
import com.taldatra.app.widgets.tilteffect.TiltRotateAnimation;

public final class CompassFragment extends PersistentFragment implements SensorEventListener, ConfigurationChangeClient {
    private SensorManager mSensorManager = null;
    private Sensor mOrientationSensor = null;
    private Sensor mAccelerationSensor = null;
    private float mDeclination = 0.0f;
    private TextView tvHeading1;
    private TextView tvHeading2;
    /**
     * Counts orientation events since the last startSensors(). Text and image update only from the
     * second event, so the first event after a start changes nothing on screen.
     */
    private long mSensorUpdateCount = 0;
    private int mImageSize = 0;
    private int mScreenOrientation = 0;
    private boolean mIsRegistered = false;
    /**
     * Smoothed heading in degrees within [0, 360); NaN until the first orientation event seeds it.
     */
    private float currentDegree = Float.NaN;
    private long mLastMagSensorTimeNs = 0;
    /**
     * Displayed heading from the previous event and for the current one. The displayed value moves
     * only when the smoothed heading drifts more than mHysteresis away from it.
     */
    private float mLastHysteresisDegree = Float.NaN;
    private float mCurrentHysteresisDegree = Float.NaN;
    private float mHysteresis = 1.0f;
    /**
     * Time spans in nanoseconds: the blend weight is the elapsed time divided by these, capped at
     * 1, which gives 0.2 s for the heading and 0.5 s for acceleration. Heading events 20 ms apart
     * give a weight of 0.1.
     */
    private float mMagHalfLifeNs = 2.0E8f;
    private float mRawZAccel = Float.NaN;
    private float mSmoothZAccel = Float.NaN;
    private long mLastAccelSensorTimeNs = 0;
    private float mAccelHalfLifeNs = 5.0E8f;
    private boolean turnOffMagCalc = false;
    private ImageView image;
    private ImageView imageBackground;

    private void init() {
        int toolbarHeightDp = 0;
        TypedValue tv = new TypedValue();
        // Resolves a theme attribute and, if present, converts its dimension to pixels and then to
        // dp by dividing by density. The value stays 0 when there is no activity or the attribute
        // is absent.
        if (!(getActivity() == null || !getActivity().getTheme().resolveAttribute(16843499, tv, true))) {
            toolbarHeightDp = (int) (((float) TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics())) / MainActivity.sDensity);
        }
        // Square side in pixels: the smaller of screen width and of screen height minus the
        // toolbar, in dp, times density. Width 360 dp, height 640 dp, toolbar 56 dp and density 3
        // give min(360, 584) × 3 = 1080 px.
        this.mImageSize = (int) (((float) Math.min(MainActivity.sConfiguration.screenWidthDp, MainActivity.sConfiguration.screenHeightDp - toolbarHeightDp)) * MainActivity.sDensity);
        this.image = this.aq.id(R.id.compass_image).getImageView();
        this.image.getLayoutParams().width = this.mImageSize;
        this.image.getLayoutParams().height = this.mImageSize;
        // Kept invisible until the first heading animation starts, which sets alpha to 255.
        this.image.setAlpha(0);
        this.image.requestLayout();
        this.imageBackground = this.aq.id(R.id.compass_image_background).getImageView();
        this.imageBackground.getLayoutParams().width = this.mImageSize;
        this.imageBackground.getLayoutParams().height = this.mImageSize;
        this.imageBackground.requestLayout();
        TiltRotateAnimation tra = new TiltRotateAnimation(0.0f, 0.0f, this.mImageSize / 2, this.mImageSize / 2, 1.2f);
        // Zero duration with fillAfter applies the transform at once and keeps it, giving the
        // background a fixed pose.
        tra.setDuration(0);
        tra.setFillAfter(true);
        this.imageBackground.startAnimation(tra);
        // Maps the display rotation codes 0 to 3 to degrees. The value is subtracted from the
        // rotation angles so the dial accounts for a rotated screen; any other code keeps the
        // previous value.
        switch (getActivity().getWindowManager().getDefaultDisplay().getRotation()) {
            case 0:
                this.mScreenOrientation = 0;
                return;
            case 1:
                this.mScreenOrientation = 90;
                return;
            case 2:
                this.mScreenOrientation = 180;
                return;
            case 3:
                this.mScreenOrientation = 270;
                return;
            default:
                return;
        }
    }

    @Override
    public final void prepareActionBar() {
        if (getView() != null) {
            final Toolbar toolbar = (Toolbar) getView().findViewById(R.id.compass_toolbar);
            if (toolbar != null) {
                // Clearing the menu before inflating stops repeated calls from stacking duplicate
                // items.
                toolbar.getMenu().clear();
                toolbar.inflateMenu(R.menu.menu_compass);
                toolbar.setTitle(titleResourceId());
                toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        CompassFragment.this.getActivity().onBackPressed();
                    }
                });
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Removed again in onDestroy; until then each configuration change reruns init().
        MainActivity.sConfigurationChangeManager.addClient(this);
        this.aq.id(R.id.compass_info).clicked(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                CompassInfoDialog.showDialog(CompassFragment.this.getActivity());
            }
        });
        // Preferences hold the coordinates as integers scaled by one million and the elevation
        // scaled by 100, so 32590000 × 1e-6 = 32.59°. The defaults apply when no location was
        // saved.
        float lat = 1e-06f * SP.getDef().getInt("LAST_ME_LOCATION_LATE6", 32590000);
        float lng = 1e-06f * SP.getDef().getInt("LAST_ME_LOCATION_LONE6", -116450000);
        float alt = ((float) SP.getDef().getInt("LAST_ME_LOCATION_ELEME2", 0)) * 0.01f;
        long now = System.currentTimeMillis();
        // Computed only here, so the declination does not follow location changes made while this
        // fragment is alive.
        this.mDeclination = new GeomagneticField(lat, lng, alt, now).getDeclination();
        this.tvHeading1 = this.aq.id(R.id.compass_heading1).getTextView();
        this.tvHeading2 = this.aq.id(R.id.compass_heading2).getTextView();
        Typeface myTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Parchment_MF.ttf");
        this.tvHeading1.setTypeface(myTypeface);
        this.tvHeading2.setTypeface(myTypeface);
        this.mSensorManager = (SensorManager) MyApplication.getInstance().getSystemService("sensor");
        this.mOrientationSensor = this.mSensorManager.getDefaultSensor(3);
        this.mAccelerationSensor = this.mSensorManager.getDefaultSensor(1);
        // Sensors follow the transitions as well as onResume and onPause. When onResume and the
        // enter animation both call startSensors(), the mIsRegistered check keeps it to a single
        // registration.
        addRunAfterUserExitAlways(new Runnable() {
            @Override
            public final void run() {
                CompassFragment.this.stopSensors();
            }
        });
        addRunAfterFragmentEnteredAlways(new Runnable() {
            @Override
            public final void run() {
                CompassFragment.this.startSensors();
            }
        });
        init();
        prepareActionBar();
    }

    private void startSensors() {
        if (!this.mIsRegistered) {
            // Resetting the count hides the first reading after each restart, while currentDegree
            // keeps its old value for smoothing.
            this.mSensorUpdateCount = 0;
            this.image = this.aq.id(R.id.compass_image).getImageView();
            this.image.setAlpha(0);
            this.tvHeading1.setText("Magnetic Heading:");
            this.tvHeading2.setText("True Heading:");
            this.mSensorManager.registerListener(this, this.mOrientationSensor, 1);
            this.mSensorManager.registerListener(this, this.mAccelerationSensor, 1);
            this.mIsRegistered = true;
        }
    }

    private void stopSensors() {
        this.mSensorManager.unregisterListener(this);
        this.mIsRegistered = false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        startSensors();
    }

    @Override
    public final void onPause() {
        super.onPause();
        stopSensors();
    }

    @Override
    protected final void resumeState() {
    }

    @Override
    protected final void saveState() {
    }

    @Override
    public final int titleResourceId() {
        return R.string.title_fragment_compass;
    }

    @Override
    public final int layoutResourceId() {
        return R.layout.fragment_compass;
    }

    @Override
    public final int fragmentLevel() {
        return 1;
    }

    @Override
    public final int fragmentNumber() {
        return 9;
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (event.sensor == this.mAccelerationSensor) {
            float alpha = Math.min(1.0f, ((float) (event.timestamp - this.mLastAccelSensorTimeNs)) / this.mAccelHalfLifeNs);
            float zacceleration = event.values[2];
            if (Float.isNaN(this.mSmoothZAccel)) {
                this.mSmoothZAccel = zacceleration;
            }
            if (this.mLastMagSensorTimeNs > 0) {
                this.mSmoothZAccel = (this.mSmoothZAccel * (1.0f - alpha)) + (zacceleration * alpha);
            } else {
                this.mSmoothZAccel = zacceleration;
            }
            this.mRawZAccel = zacceleration;
            this.mLastAccelSensorTimeNs = event.timestamp;
            if (((double) Math.abs(this.mRawZAccel - this.mSmoothZAccel)) >= 1.5d) {
                this.turnOffMagCalc = true;
            } else {
                this.turnOffMagCalc = false;
            }
        } else if (event.sensor == this.mOrientationSensor) {
            float alpha2 = Math.min(1.0f, ((float) (event.timestamp - this.mLastMagSensorTimeNs)) / this.mMagHalfLifeNs);
            float degreesEast = event.values[0];
            // The first event ever seeds both the smoothed heading and the displayed heading with
            // the raw reading.
            if (Float.isNaN(this.currentDegree)) {
                this.currentDegree = degreesEast;
                this.mLastHysteresisDegree = degreesEast;
            }
            float updatedDegree = degreesEast;
            if (this.mLastMagSensorTimeNs > 0) {
                // cleanDiff takes the short way round: from 359 to a reading of 1 it gives +2, not
                // -358.
                float diff = cleanDiff(degreesEast - this.currentDegree);
                float az = Math.abs(this.mRawZAccel - this.mSmoothZAccel);
                if (!Float.isNaN(az)) {
                    // A z gap of 1 divides the weight by 3, so the heading barely moves while the
                    // device is jolted. Before any acceleration event the gap is NaN and no
                    // damping applies.
                    alpha2 /= (az * 2.0f) + 1.0f;
                }
                // Blends toward current plus the signed difference, then wraps: current 359, diff
                // +2 and weight 0.1 give 359.2.
                updatedDegree = snapTo360((this.currentDegree * (1.0f - alpha2)) + ((this.currentDegree + diff) * alpha2));
            }
            // Keep the shown heading until the smoothed value leaves the hysteresis band around it.
            if (Float.isNaN(this.mLastHysteresisDegree)) {
                this.mLastHysteresisDegree = updatedDegree;
                this.mCurrentHysteresisDegree = updatedDegree;
            } else {
                // The band is updated ± mHysteresis, wrapped. Near north it splits: updated 0.5
                // gives right 1.5 and left 359.5, so inside then means at most the right edge or
                // at least the left edge.
                float rightHysteresis = snapTo360(this.mHysteresis + updatedDegree);
                float leftHysteresis = snapTo360(updatedDegree - this.mHysteresis);
                boolean outsideHysteresis = rightHysteresis > leftHysteresis ? !(this.mLastHysteresisDegree >= leftHysteresis && this.mLastHysteresisDegree <= rightHysteresis) : !(rightHysteresis < leftHysteresis && (this.mLastHysteresisDegree <= rightHysteresis || this.mLastHysteresisDegree >= leftHysteresis));
                if (outsideHysteresis) {
                    float leftDiff = cleanDiff(this.mLastHysteresisDegree - rightHysteresis);
                    float rightDiff = cleanDiff(this.mLastHysteresisDegree - leftHysteresis);
                    // Outside the band, the displayed value jumps to the nearer edge. Last 10 and
                    // updated 12 give a band of 11 to 13 with distances 3 and 1, so 11 is chosen
                    // and the display trails by at most 1°.
                    if (Math.abs(leftDiff) > Math.abs(rightDiff)) {
                        rightHysteresis = leftHysteresis;
                    }
                    this.mCurrentHysteresisDegree = rightHysteresis;
                } else {
                    this.mCurrentHysteresisDegree = this.mLastHysteresisDegree;
                }
            }
            this.mSensorUpdateCount++;
            if (this.mSensorUpdateCount >= 2) {
                // Rounding can reach 360, which the int snapTo360 turns into 0, so 359.6 shows as
                // 0°.
                int currentDegreeInt = snapTo360(Math.round(this.mCurrentHysteresisDegree));
                // Adds the declination rounded to whole degrees and wraps again: 350.2 with
                // declination 12.4 gives 362.2, which wraps to 2.2 and shows as 2°.
                int currentDegreeTrueInt = snapTo360(Math.round(snapTo360(this.mCurrentHysteresisDegree + Math.round(this.mDeclination))));
                this.tvHeading1.setText("Magnetic Heading: " + Integer.toString(currentDegreeInt) + "\u00b0");
                this.tvHeading2.setText("True heading: " + Integer.toString(currentDegreeTrueInt) + "\u00b0");
                // Rotates from the previous displayed heading to the new one the short way, both
                // negated and offset by the screen rotation. Last 359 and current 1 turn from -359
                // to -361, a 2° step.
                TiltRotateAnimation tra = new TiltRotateAnimation((-this.mLastHysteresisDegree) - ((float) this.mScreenOrientation), ((-this.mLastHysteresisDegree) - cleanDiff(this.mCurrentHysteresisDegree - this.mLastHysteresisDegree)) - ((float) this.mScreenOrientation), this.mImageSize / 2, this.mImageSize / 2, 1.0f);
                tra.setDuration(210);
                tra.setFillAfter(true);
                tra.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public final void onAnimationStart(Animation animation) {
                        CompassFragment.this.image.setAlpha(255);
                    }

                    @Override
                    public final void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public final void onAnimationRepeat(Animation animation) {
                    }
                });
                this.image.startAnimation(tra);
            }
            // Carries state to the next event: the displayed heading becomes the next hysteresis
            // reference.
            this.currentDegree = updatedDegree;
            this.mLastMagSensorTimeNs = event.timestamp;
            this.mLastHysteresisDegree = this.mCurrentHysteresisDegree;
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Wraps by one turn only, so results land in [0, 360) only for inputs from -360 up to, but not
     * including, 720.
     */
    private static float snapTo360(float deg) {
        if (deg >= 360.0f) {
            deg -= 360.0f;
        }
        if (deg < 0.0f) {
            return deg + 360.0f;
        }
        return deg;
    }

    private static int snapTo360(int deg) {
        if (deg >= 360) {
            deg -= 360;
        }
        if (deg < 0) {
            return deg + 360;
        }
        return deg;
    }

    /**
     * Maps a difference into [-180, 180] for inputs between -540 and 540, applying at most one
     * turn of correction; 190 becomes -170.
     */
    private static float cleanDiff(float diff) {
        if (diff > 180.0f) {
            diff -= 360.0f;
        }
        if (diff < -180.0f) {
            return diff + 360.0f;
        }
        return diff;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        MainActivity.sConfigurationChangeManager.removeClient(this);
    }

    @Override
    public final void onConfigurationChanged() {
        // Reruns the sizing and rotation lookup so the image fits the new screen and the rotation
        // offset matches the display.
        init();
    }
}
