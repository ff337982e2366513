/*
 * Binds a list of daily weather forecasts to cards in a RecyclerView. The first day gets a header
 * card with white text, a white-disc icon chosen from its icon code, and a "today" label with the
 * month name and day number. The second day is labelled "tomorrow" and later days show their
 * weekday name. All three kinds of card show the description and the high and low temperatures.
 * Those are stored in Fahrenheit and converted when the user's preference is Celsius, then rounded
 * to whole degrees.
 */
package com.taldatra.app.adapters;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldatra.app.R;
import com.taldatra.app.util.SP;
import com.taldatra.app.weather.Day;
import com.taldatra.app.weather.WeatherUtil;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public final class WeatherAdapter extends RecyclerView.Adapter<WeatherAdapter.DayViewHolder> {
    
    /**
     * The list's order gives the card order: index 0 is today and index 1 is tomorrow. A null list
     * yields an empty RecyclerView.
     */
    List<Day> days;
    Context context;
    /**
     * Shown only on the header card at position 0.
     */
    String pointName;
    View.OnClickListener clickListener;
    
            
    public WeatherAdapter(Context context, List<Day> days, String pointName) {
        this.context = context;
        this.days = days;
        this.pointName = pointName;
        this.clickListener = null;
    }

    
    public static final class DayViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        ImageView appPhoto;
        TextView pointName;
        TextView dayOfWeek;
        TextView weatherType;
        TextView tempMax;
        TextView tempMin;
        
        DayViewHolder(View itemView) {
            super(itemView);

            cv = (CardView)itemView.findViewById(R.id.wx_card);
            appPhoto = (ImageView)itemView.findViewById(R.id.wx_photo);
            pointName = (TextView)itemView.findViewById(R.id.feed_list_item_title);
            dayOfWeek = (TextView)itemView.findViewById(R.id.wx_day_of_week);
            weatherType = (TextView)itemView.findViewById(R.id.wx_weather_type);
            tempMax = (TextView)itemView.findViewById(R.id.wx_temp_max);
            tempMin = (TextView)itemView.findViewById(R.id.wx_temp_min);
        }
    }

    
    @Override
    public int getItemCount() {
        return days == null ? 0 : days.size();
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        DayViewHolder pvh;

        // The argument is the view type from getItemViewType, not a position. Type 0 gets the
        // header layout; types 1 and 2 both inflate the plain weather card layout.
        if (i == 0){
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.wx_hdr_card, viewGroup, false);
        
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int height = size.y;
            pvh = new DayViewHolder(v);

            // The header colors are set once when the holder is created. This holds because view
            // type 0 is only ever given to position 0, so this holder is never rebound to another
            // day.
            pvh.cv.setCardBackgroundColor(context.getResources().getColor(R.color.black_white));
            TextView pname = (TextView) pvh.cv.findViewById(R.id.feed_list_item_title);
            TextView day_of_wk = (TextView) pvh.cv.findViewById(R.id.wx_day_of_week);
            TextView type = (TextView) pvh.cv.findViewById(R.id.wx_weather_type);
            TextView maxt = (TextView) pvh.cv.findViewById(R.id.wx_temp_max);
            TextView mint = (TextView) pvh.cv.findViewById(R.id.wx_temp_min);
            pname.setTextColor(context.getResources().getColor(R.color.opaque_white));
            day_of_wk.setTextColor(context.getResources().getColor(R.color.opaque_white));
            type.setTextColor(context.getResources().getColor(R.color.opaque_white));
            maxt.setTextColor(context.getResources().getColor(R.color.opaque_white));
            mint.setTextColor(context.getResources().getColor(R.color.opaque_white));

            // This second holder wraps the same inflated view, so the colors set above stay on the
            // view it returns.
            pvh = new DayViewHolder(v);
        } else {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.weather_card, viewGroup, false);
            pvh = new DayViewHolder(v);
        }
        return pvh;
    }

    @Override
    public int getItemViewType(int position) {
        // Types 1 and 2 use the same layout but remain separate types, so the tomorrow card and
        // later cards are recycled from separate pools.
        switch(position) {
            case 0:
                return 0;
            case 1:
                return 1;
            default:
                return 2;
        }
    }
    
    @Override
    public void onBindViewHolder(DayViewHolder personViewHolder, int i) {
        // Every card is tagged with its day's date, which a click handler can read back from the
        // view.
        personViewHolder.cv.setTag(days.get(i).getDate());
        personViewHolder.appPhoto.setContentDescription(days.get(i).weatherDescription);
        
        if (i == 0){
            int icon = R.drawable.sunny_whitedisc; // default icon for unknown iconCode
            // Codes match exactly and are case-sensitive. A code not listed keeps the sunny
            // default set above.
            switch(days.get(i).iconCode){
                case "01d":
                    icon = R.drawable.sunny_whitedisc;
                    break;
                case "02d":
                case "02n":
                    icon = R.drawable.partlysunny_whitedisc;
                    break;
                case "03d":
                case "03n":
                    icon = R.drawable.cloudy_whitedisc;
                    break;
                case "04d":
                case "04n":
                    icon = R.drawable.partlysunny_whitedisc;
                    break;
                case "09d":
                case "09n":
                    icon = R.drawable.showers_whitedisc;
                    break;
                case "10d":
                case "10n":
                    icon = R.drawable.rain_whitedisc;
                    break;
                case "11d":
                case "11n":
                    icon = R.drawable.thunder_whitedisc;
                    break;
                case "13d":
                case "13n":
                    icon = R.drawable.heavyrain_whitedisc;
                    break;
                case "01n":
                    icon = R.drawable.sunny_whitedisc;
                    break;
                case "50d":
                    icon = R.drawable.mist_whitedisc;
                    break;
                case "50n":
                    icon = R.drawable.mist_whitedisc;
                    break;
            }
            personViewHolder.appPhoto.setImageResource(icon);
            personViewHolder.pointName.setText(pointName);
            // Builds the today label, then a comma, the full month name in the device locale, a
            // space and the day of the month.
            personViewHolder.dayOfWeek.setText(context.getString(R.string.today)
                    .concat(", ")
                    .concat(days.get(i).getDate().getDisplayName(Calendar.MONTH,
                            Calendar.LONG, Locale.getDefault()))
                    .concat(" ").concat(Integer.toString(days.get(i).getDate()
                            .get(Calendar.DAY_OF_MONTH))));
        } else if (i == 1){
            // Non-header cards get their icon from the shared utility rather than from the
            // white-disc set used on the header.
            personViewHolder.appPhoto.setImageResource(WeatherUtil.getItemWeatherIcon(days.get(i).iconCode));
            personViewHolder.dayOfWeek.setText(context.getString(R.string.tomorrow));
        } else {
            personViewHolder.appPhoto.setImageResource(WeatherUtil.getItemWeatherIcon(days.get(i).iconCode));
            // Beyond tomorrow, the card shows the full weekday name of the day's date in the
            // device locale.
            personViewHolder.dayOfWeek.setText(days.get(i).getDate().getDisplayName(Calendar.DAY_OF_WEEK,
                    Calendar.LONG, Locale.getDefault()));
        }
        
        personViewHolder.weatherType.setText(days.get(i).weatherDescription);

        // Display in F or C unit per user preference
        if (SP.getDef().getString("SELECTED_TEMPERATURE",
                "°F")
                .equals("°C"))
        {
            // Only an exact "°C" value switches to Celsius. A missing preference defaults to "°F",
            // and any other value also shows Fahrenheit.
            personViewHolder.tempMax.setText(String.format("%.0f", WeatherUtil.convertFahrenheitToCelsius(
                    days.get(i).tempMax)).concat("°"));
            personViewHolder.tempMin.setText(String.format("%.0f", WeatherUtil.convertFahrenheitToCelsius(
                    days.get(i).tempMin)).concat("°"));
        } else {
            // "%.0f" rounds to a whole number in the default locale, so a high of 71.6 is shown as
            // "72°".
            personViewHolder.tempMax.setText(String.format("%.0f", days.get(i).tempMax).concat("°"));
            personViewHolder.tempMin.setText(String.format("%.0f", days.get(i).tempMin).concat("°"));
        }

        // The listener is reassigned on every bind, so a recycled card always carries the
        // adapter's current listener, even when that listener is null.
        personViewHolder.cv.setOnClickListener(clickListener);
    }
}
