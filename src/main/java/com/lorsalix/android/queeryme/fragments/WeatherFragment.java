/*
 * Shows the current conditions and a seven-day forecast for the city that MainActivity reports.
 * onCreateView binds every view, and onStart and a pull-to-refresh both call updateWeather.
 * updateWeather shows the spinner, builds a new WeatherParser for a URL made from the city code
 * and weather type, and runs it off the UI thread in a LoadTask. When that task ends,
 * onPostExecute runs on the UI thread and calls weatherUpdated, which hides the spinner and writes
 * the parsed report into the views. Because updateWeather uses swiper, it must not run before
 * onCreateView has bound it.
 */
package com.lorsalix.android.queeryme.fragments;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.WeatherDay;
import com.lorsalix.android.queeryme.data.WeatherReport;
import com.lorsalix.android.queeryme.rss.WeatherParser;
import com.lorsalix.android.queeryme.screens.MainActivity;

/*******************************************************************************
 * Weather Fragment
 * 
 * Displays weather from an xml feed for the current city
 *
 ******************************************************************************/

public class WeatherFragment extends CityAdFragment implements SwipeRefreshLayout.OnRefreshListener {
	
	// dynamic layout components
	private TextView todayTemp,todayHigh,todayLow,todayDesc,todayWindChill,todayDewpoint,todayWinds,todayPrecip,todayHumidity,todayVisibility;
	/**
	 * Forecast row N is held in the dayN fields. All of them are bound in onCreateView and written
	 * only by weatherUpdated.
	 */
	private TextView day1name,day2name,day3name,day4name,day5name,day6name,day7name;
	private TextView day1forecast,day2forecast,day3forecast,day4forecast,day5forecast,day6forecast,day7forecast;
	private TextView day1hi,day2hi,day3hi,day4hi,day5hi,day6hi,day7hi;
	private TextView day1lo,day2lo,day3lo,day4lo,day5lo,day6lo,day7lo;
	private TextView day1precip,day2precip,day3precip,day4precip,day5precip,day6precip,day7precip;
	private ImageView todayIcon,day1icon,day2icon,day3icon,day4icon,day5icon,day6icon,day7icon;
	
	protected String TAG = WeatherFragment.class.getSimpleName();
	
	/**
	 * This is set in onCreateView. updateWeather and weatherUpdated both post to it, so neither
	 * can run before the view exists.
	 */
	protected SwipeRefreshLayout swiper;
	/**
	 * This always points at the most recently started parser. LoadTask compares its own runnable
	 * against it by reference to decide whether its result is still wanted.
	 */
	protected WeatherParser parser;
	
	public WeatherFragment() {
		// Empty constructor required for fragment subclasses
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String menuvar1 = this.getArguments().getString("menuvar1");
		String menuvar2 = this.getArguments().getString("menuvar2");
		String menuvar3 = this.getArguments().getString("menuvar3");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.fragment_weather, container, false);
		
		swiper = (SwipeRefreshLayout) v.findViewById(R.id.list_swipe);
		swiper.setOnRefreshListener(this);
		
		RelativeLayout ad = (RelativeLayout) v.findViewById(R.id.list_ad);
		initAds(ad);
		
		setupCity(v);
		
		Switch optionSwitch = (Switch) v.findViewById(R.id.optionSwitch1);
		// The inflated layout has an option switch that this page does not use, so it is hidden
		// with GONE and takes no space.
		optionSwitch.setVisibility(View.GONE);
		
		// dynamic elements
 		todayTemp = (TextView) v.findViewById(R.id.todayTemp);
		todayIcon = (ImageView) v.findViewById(R.id.todayIcon);
		todayHigh = (TextView) v.findViewById(R.id.todayHigh);
		todayLow = (TextView) v.findViewById(R.id.todayLow);
		todayDesc = (TextView) v.findViewById(R.id.todayDesc);
		todayWindChill = (TextView) v.findViewById(R.id.windChill);
		todayDewpoint = (TextView) v.findViewById(R.id.dewPoint);
		todayWinds = (TextView) v.findViewById(R.id.winds);
		todayPrecip = (TextView) v.findViewById(R.id.precip);
		todayHumidity = (TextView) v.findViewById(R.id.humidity);
		todayVisibility = (TextView) v.findViewById(R.id.visibility);
		// Each forecast row N uses the ids dayN, dayNIcon, forecastN, hiN, loN and precipN, and
		// these must exist in fragment_weather.
		day1name = (TextView) v.findViewById(R.id.day1);
		day1icon = (ImageView) v.findViewById(R.id.day1Icon);
		day1forecast = (TextView) v.findViewById(R.id.forecast1);
		day1hi = (TextView) v.findViewById(R.id.hi1);
		day1lo = (TextView) v.findViewById(R.id.lo1);
		day1precip = (TextView) v.findViewById(R.id.precip1);
		day2name = (TextView) v.findViewById(R.id.day2);
		day2icon = (ImageView) v.findViewById(R.id.day2Icon);
		day2forecast = (TextView) v.findViewById(R.id.forecast2);
		day2hi = (TextView) v.findViewById(R.id.hi2);
		day2lo = (TextView) v.findViewById(R.id.lo2);
		day2precip = (TextView) v.findViewById(R.id.precip2);
		day3name = (TextView) v.findViewById(R.id.day3);
		day3icon = (ImageView) v.findViewById(R.id.day3Icon);
		day3forecast = (TextView) v.findViewById(R.id.forecast3);
		day3hi = (TextView) v.findViewById(R.id.hi3);
		day3lo = (TextView) v.findViewById(R.id.lo3);
		day3precip = (TextView) v.findViewById(R.id.precip3);
		day4name = (TextView) v.findViewById(R.id.day4);
		day4icon = (ImageView) v.findViewById(R.id.day4Icon);
		day4forecast = (TextView) v.findViewById(R.id.forecast4);
		day4hi = (TextView) v.findViewById(R.id.hi4);
		day4lo = (TextView) v.findViewById(R.id.lo4);
		day4precip = (TextView) v.findViewById(R.id.precip4);
		day5name = (TextView) v.findViewById(R.id.day5);
		day5icon = (ImageView) v.findViewById(R.id.day5Icon);
		day5forecast = (TextView) v.findViewById(R.id.forecast5);
		day5hi = (TextView) v.findViewById(R.id.hi5);
		day5lo = (TextView) v.findViewById(R.id.lo5);
		day5precip = (TextView) v.findViewById(R.id.precip5);
		day6name = (TextView) v.findViewById(R.id.day6);
		day6icon = (ImageView) v.findViewById(R.id.day6Icon);
		day6forecast = (TextView) v.findViewById(R.id.forecast6);
		day6hi = (TextView) v.findViewById(R.id.hi6);
		day6lo = (TextView) v.findViewById(R.id.lo6);
		day6precip = (TextView) v.findViewById(R.id.precip6);
		day7name = (TextView) v.findViewById(R.id.day7);
		day7icon = (ImageView) v.findViewById(R.id.day7Icon);
		day7forecast = (TextView) v.findViewById(R.id.forecast7);
		day7hi = (TextView) v.findViewById(R.id.hi7);
		day7lo = (TextView) v.findViewById(R.id.lo7);
		day7precip = (TextView) v.findViewById(R.id.precip7);
		
		TextView forecastTitle = (TextView) v.findViewById(R.id.forecastTitle);
		// Each header is set only when the layout has it, so a layout without one does not fail
		// here. Labels go through translateString like the data text does.
		if (forecastTitle!=null) forecastTitle.setText(DataVault.translateString("7-Day Forecast"));
		
		TextView dayHeader = (TextView) v.findViewById(R.id.dayHeader);
		if (dayHeader!=null) dayHeader.setText(DataVault.translateString("Day"));
		
		TextView forecastHeader = (TextView) v.findViewById(R.id.forecastHeader);
		if (forecastHeader!=null) forecastHeader.setText(DataVault.translateString("Forecast"));
		
		TextView hiloHeader = (TextView) v.findViewById(R.id.hiloHeader);
		if (hiloHeader!=null) hiloHeader.setText(DataVault.translateString("Hi/Lo"));
		
		TextView precipHeader = (TextView) v.findViewById(R.id.precipHeader);
		
		return v;
	}	
	
    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, ">>> onStart <<<");
        
		MainActivity.TheMainActivity.sendViewItemAnalytics("Weather Page",null);
        
        // This runs on every onStart, so coming back to the page fetches the feed again even if
        // data was shown before.
        updateWeather();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG,">>> onStop <<<");
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	Log.e(TAG,">>> onDestroy <<<");
    }
    
    public void onResume() {
    	super.onResume();
    	Log.e(TAG,">>> onResume <<<");
    }
    
    @Override
	public void onRefresh() {
    	Log.e(TAG,"Refreshing the list!");
    	// The pull gesture reuses the same path as onStart, so a manual refresh also replaces the
    	// parser.
    	updateWeather();
	}
    
    private void updateWeather() {
		// The call is queued through post rather than made directly, so setRefreshing runs later
		// on the UI thread's message queue.
		swiper.post(
            new Runnable() {
                @Override
                public void run() {
                	swiper.setRefreshing(true);
                }
            }
        );
		
    	// This replaces the field that weatherUpdated reads; a task started earlier reports nothing
    	// when it ends, and the spinner waits for the task of the last parser.
    	parser = new WeatherParser();
		// The file name combines city code and weather type; for example, city code C with type T
		// requests weather_C_T.xml under the XML version folder. A change to either value fetches
		// a different file.
		String URL = "http://www.vendor.example/apps/" + Common.XML_VERSION + "/xml/weather_" + MainActivity.getCityCode() + "_" + DataVault.getWeatherType() + ".xml";
		parser.setUrl(URL);
		
		LoadTask task = new LoadTask("weather", parser);
		// On newer platforms AsyncTask.execute runs tasks one after another on a shared background
		// thread, so quick repeated refreshes queue up.
		task.execute();
    }
    
    /**
     * Runs any Runnable on a background thread and always reports true. Only onPostExecute runs on
     * the UI thread, which is where the views may be touched.
     */
    class LoadTask extends AsyncTask<Void, Integer, Boolean> {
    	
    	private String name;
    	private Runnable r;
    	
    	public LoadTask(String name, Runnable r) {
    		this.name = name;
    		this.r = r;
    	}
    	
		@Override
		protected Boolean doInBackground(Void... arg0) {
			// This blocks the worker thread until the parser's run returns, so the fetch and parse
			// happen entirely off the UI thread.
			r.run();
			return true;
		}
		
		protected void onPostExecute(Boolean result) {
    		if (r == parser) weatherUpdated();
		}

    }
    
    /**
     * The drawable name is "wx_" plus the code, so code "32" looks up wx_32. getIdentifier returns
     * 0 for an unknown name, and getDrawable then throws. The catch turns that into the wx_65
     * drawable, and a null code is handled the same way because it becomes "wx_null".
     */
    private Drawable findIcon(String iconCode) {
    	String icon = "wx_" + iconCode;
    	Drawable d = null;
    	try {
    		d = MainActivity.TheMainActivity.getResources().getDrawable(MainActivity.TheMainActivity.getResources().getIdentifier(icon, "drawable", MainActivity.TheMainActivity.getPackageName()));
    	} catch (Exception e) {
    		d = MainActivity.TheMainActivity.getResources().getDrawable(MainActivity.TheMainActivity.getResources().getIdentifier("wx_65", "drawable", MainActivity.TheMainActivity.getPackageName()));
    	}
    	return d;
    }
    
    /**
     * This runs on the UI thread from onPostExecute. It needs weatherDays to hold at least eight
     * entries, index 0 for today and 1 to 7 for the rows, or a get throws.
     */
    private void weatherUpdated() {
    	Log.e(TAG,"Weather has been updated.");
    	
		swiper.post(
            new Runnable() {
                @Override
                public void run() {
                	swiper.setRefreshing(false);
                }
            }
        );
    		
		WeatherReport wr = parser.getWeather();
		// Today's high, low, wind and precipitation come from entry 0. Temperature, sky, wind
		// chill, dewpoint, humidity and visibility come from the report itself.
		WeatherDay today = wr.weatherDays.get(0);
		todayTemp.setText(wr.temperature + "\u02da");
		Drawable drawable = findIcon(wr.iconCode);
		todayIcon.setImageDrawable(drawable);
		todayHigh.setText(DataVault.translateString("H") + " " + today.hi + "\u02da");
		todayLow.setText(DataVault.translateString("L") + " " + today.low + "\u02da");
		todayDesc.setText(DataVault.translateString(wr.sky));
		todayWindChill.setText(DataVault.translateString("Wind Chill") + ": " + wr.windChill + "\u02da");
		todayDewpoint.setText(DataVault.translateString("Dewpoint") + ": " + wr.dewpoint + "\u02da");
		// If windDir is missing or not numeric, the parse fails and f stays 0, so the wind shows
		// as N.
		float f=0;
		try {
			f = Float.parseFloat(today.windDir);
		} catch (Exception e) {
		}
		// For example, "200" gives 200/22.5 + 0.5 = 9.39, which truncates to 9, which is SSW.
		String winddir = degrees2Dir(f);
		todayWinds.setText(DataVault.translateString("Winds") + ": " + winddir + " @ " + today.windSpeed + DataVault.translateString("mph"));
		todayPrecip.setText(DataVault.translateString("Precip") + ": " + today.precipProb + "%");
		todayHumidity.setText(DataVault.translateString("Humidity") + ": " + wr.humidity + "%");
		todayVisibility.setText(DataVault.translateString("Visibility") + ": " + wr.visibilty + " " + DataVault.translateString("miles"));
		// Each local dayN holds weatherDays index N, which fills row N.
		WeatherDay day1 = wr.weatherDays.get(1);
		// Day names and sky text are translated, while the hi, low and precipitation numbers are
		// shown as they come.
		day1name.setText(DataVault.translateString(day1.day));
		day1forecast.setText(DataVault.translateString(day1.skytext));
		// Forecast rows take their icon from skycode, whereas the current conditions use the
		// report's iconCode.
		drawable = findIcon(day1.skycode);
		day1icon.setImageDrawable(drawable);
		day1hi.setText(day1.hi + "\u02da");
		day1lo.setText(day1.low + "\u02da");
		day1precip.setText(day1.precipProb + "%");
		WeatherDay day2 = wr.weatherDays.get(2);
		day2name.setText(DataVault.translateString(day2.day));
		day2forecast.setText(DataVault.translateString(day2.skytext));
		drawable = findIcon(day2.skycode);
		day2icon.setImageDrawable(drawable);
		day2hi.setText(day2.hi + "\u02da");
		day2lo.setText(day2.low + "\u02da");
		day2precip.setText(day2.precipProb + "%");
		WeatherDay day3 = wr.weatherDays.get(3);
		day3name.setText(DataVault.translateString(day3.day));
		day3forecast.setText(DataVault.translateString(day3.skytext));
		drawable = findIcon(day3.skycode);
		day3icon.setImageDrawable(drawable);
		day3hi.setText(day3.hi + "\u02da");
		day3lo.setText(day3.low + "\u02da");
		day3precip.setText(day3.precipProb + "%");
		WeatherDay day4 = wr.weatherDays.get(4);
		day4name.setText(DataVault.translateString(day4.day));
		day4forecast.setText(DataVault.translateString(day4.skytext));
		drawable = findIcon(day4.skycode);
		day4icon.setImageDrawable(drawable);
		day4hi.setText(day4.hi + "\u02da");
		day4lo.setText(day4.low + "\u02da");
		day4precip.setText(day4.precipProb + "%");
		WeatherDay day5 = wr.weatherDays.get(5);
		day5name.setText(DataVault.translateString(day5.day));
		day5forecast.setText(DataVault.translateString(day5.skytext));
		drawable = findIcon(day5.skycode);
		day5icon.setImageDrawable(drawable);
		day5hi.setText(day5.hi + "\u02da");
		day5lo.setText(day5.low + "\u02da");
		day5precip.setText(day5.precipProb + "%");		
		WeatherDay day6 = wr.weatherDays.get(6);
		day6name.setText(DataVault.translateString(day6.day));
		day6forecast.setText(DataVault.translateString(day6.skytext));
		drawable = findIcon(day6.skycode);
		day6icon.setImageDrawable(drawable);
		day6hi.setText(day6.hi + "\u02da");
		day6lo.setText(day6.low + "\u02da");
		day6precip.setText(day6.precipProb + "%");				
		WeatherDay day7 = wr.weatherDays.get(7);
		day7name.setText(DataVault.translateString(day7.day));
		day7forecast.setText(DataVault.translateString(day7.skytext));
		drawable = findIcon(day7.skycode);
		day7icon.setImageDrawable(drawable);
		day7hi.setText(day7.hi + "\u02da");
		day7lo.setText(day7.low + "\u02da");
		day7precip.setText(day7.precipProb + "%");				
    }
    
    // maps a bearing in degrees to one of 16 compass points
    private String degrees2Dir(float f) {
    	// Each of the 16 points covers 22.5 degrees, and adding 0.5 before the int cast rounds to
    	// the nearest point. For example, 30 gives 1.33 + 0.5, which is 1, which is NNE.
    	int val = (int) (f/22.5 + 0.5);
    	String[] arr = new String[] { "N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW" }; 
    	// For f at or above 0, the mod keeps the index within 0 to 15, so 350 gives 16.06, which
    	// is 16, which wraps to N.
    	return arr[(val % 16)];
    }

}
