/*
 * Records one breadcrumb of the user's last known position, built entirely from values stored in
 * default preferences. It gives up early if the task is cancelled. It also stops, with an alert,
 * if no location time was ever stored. The Crumb gets a fresh proxy id and version 1. It gets up
 * to two Mileage entries, "MAIN" and "EXTRA", each added only when its own miles key exists. The
 * crumb is handed to MeUserUtil under MasterProvider.sLock, and that call's result decides whether
 * a confirm message is posted.
 */
package com.taldatra.app.asynctasks;

import com.taldatra.app.contentproviders.MasterProvider;
import com.taldatra.app.hampclientwrappers.ProxyIDWrapper;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.MeUserUtil;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.ThreadPoolAsyncTask;
import com.taldatra.hamp.type.Crumb;
import com.taldatra.hamp.type.Mileage;

import de.keyboardsurfer.android.widget.crouton.Style;

import org.greenrobot.eventbus.EventBus;

public final class SaveCrumbTask
    extends ThreadPoolAsyncTask
{
  @SuppressWarnings("synthetic-access")
  @Override
  protected final Object doInBackground(Object[] params){
    return saveInBackground();
  }

  @SuppressWarnings("synthetic-access")
  @Override
  protected final void onPostExecute(Object result){
    // A true result is the only case that posts a confirm. The no-location case has already posted
    // its own alert from saveInBackground.
    if((Boolean)result){
      EventBus.getDefault().post(
          new EventCrouton("Location saved ...", Style.CONFIRM));
    }
  }

  @SuppressWarnings("synthetic-access")
  private Boolean saveInBackground(){
    // Checked once at the start. A cancel that arrives later does not stop the save.
    if(isCancelled()){
      return false;
    }

    // If location is unknown, alert and return
    if(!SP.getDef().contains("LAST_ME_LOCATION_TIME")){
      EventBus.getDefault().post(
          new EventCrouton("No location. Turn on GPS?", Style.ALERT));
      return false;
    }

    // Get which Trail is selected currently
    long selector_id =
        SP.getDef().getLong("SELECTED_TRAIL", 3L);

    // Make a new Crumb
    Crumb crumb =
        new Crumb()
            .setId(ProxyIDWrapper.getInstance().getNewProxyID())
            .setVersion(1)
            .setLate6(SP.getDef().getInt("LAST_ME_LOCATION_LATE6", 0))
            .setLone6(SP.getDef().getInt("LAST_ME_LOCATION_LONE6", 0))
            .setEleme2(
                SP.getDef().getInt("LAST_ME_LOCATION_ELEME2", 0))
            .setTime(
                SP.getDef().getLong("LAST_ME_LOCATION_TIME", 0L))
            .setSpeed(
                SP.getDef().getFloat("LAST_ME_LOCATION_SPEED", 0f))
            .setBearing(
                1e-6f
                    * SP.getDef().getInt(
                        "LAST_ME_LOCATION_BEARING_E6",
                        0))
            .setAccuracym(
                SP.getDef().getFloat(
                    "LAST_ME_LOCATION_ACCURACY",
                    0f));

    // Update Crumb with Main Mileage, if it exists
    if(SP.getDef().contains("LAST_ME_MILEAGE_MILESE5_MAIN")){
      Mileage mileage1 =
          new Mileage()
              .setMileagee5(
                  SP.getDef().getInt(
                      "LAST_ME_MILEAGE_MILESE5_MAIN", 0))
              .setMilesfromtraile5(
                  SP.getDef().getInt(
                      "LAST_ME_MILES_FROM_TRAILE5_MAIN", 0))
              .setBearingfromtraile6(
                  SP.getDef().getInt(
                      "LAST_ME_BEARING_FROM_TRAILE6_MAIN",
                      0))
              .setElevme2attrail(
                  SP.getDef().getInt(
                      "LAST_ME_ELEVME2_AT_TRAIL_MAIN", 0))
              .setElevgainme2attrail(
                  SP.getDef().getInt(
                      "LAST_ME_ELEVGAINME2_AT_TRAIL_MAIN",
                      0))
              .setElevlossme2attrail(
                  SP.getDef().getInt(
                      "LAST_ME_ELEVLOSSME2_AT_TRAIL_MAIN",
                      0))
              .setSelector_id(selector_id)
              .setTrack_id(
                  SP.getDef().getLong(
                      "LAST_ME_MILEAGE_TRACK_ID_MAIN", 0L));
      crumb.addToMileages(mileage1);
    }
    // Update Crumb with Extra Mileage, if it exists
    if(SP.getDef().contains("LAST_ME_MILEAGE_MILESE5_EXTRA")){
      Mileage mileage2 =
          new Mileage()
              .setMileagee5(
                  SP.getDef().getInt(
                      "LAST_ME_MILEAGE_MILESE5_EXTRA", 0))
              .setMilesfromtraile5(
                  SP.getDef().getInt(
                      "LAST_ME_MILES_FROM_TRAILE5_EXTRA", 0))
              .setBearingfromtraile6(
                  SP.getDef().getInt(
                      "LAST_ME_BEARING_FROM_TRAILE6_EXTRA",
                      0))
              .setElevme2attrail(
                  SP.getDef().getInt(
                      "LAST_ME_ELEVME2_AT_TRAIL_EXTRA", 0))
              .setElevgainme2attrail(
                  SP.getDef().getInt(
                      "LAST_ME_ELEVGAINME2_AT_TRAIL_EXTRA",
                      0))
              .setElevlossme2attrail(
                  SP.getDef().getInt(
                      "LAST_ME_ELEVLOSSME2_AT_TRAIL_EXTRA",
                      0))
              .setSelector_id(selector_id)
              .setTrack_id(
                  SP.getDef().getLong(
                      "LAST_ME_MILEAGE_TRACK_ID_EXTRA", 0L));
      crumb.addToMileages(mileage2);
    }

    SP.getDef().getLong("LAST_ME_CRUMB_WRITE_TIME", crumb.time);

    // Add Crumb to User, which has this Trail as Selected Trail
    synchronized(MasterProvider.sLock){
      return MeUserUtil.addCrumbToUser(
          SP.getDef().getLong("id", -1L),
          SP.getDef().getLong("SELECTED_TRAIL", 3L),
          crumb);
    }
  }
}
