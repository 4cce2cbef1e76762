/*
 * Fetches an XML weather feed from a URL and fills one WeatherReport with the current conditions
 * and ten WeatherDay forecasts. The constructor registers two path callbacks on an
 * XMLActionParser, and run() makes that parser the SAX content handler of an xmlpull Driver. The
 * current-conditions callback copies each child's trimmed text into a report field. The forecast
 * callback sends tag names that end in a digit to the matching holder, day0 through day9. The ten
 * days are appended to the report's weatherDays list only after the parse returns, and success
 * records whether that point was reached; callers set the URL, call run(), then read isSuccess()
 * and getWeather().
 */
package com.lorsalix.android.queeryme.rss;

import android.util.Log;

import com.lorsalix.android.queeryme.data.WeatherDay;
import com.lorsalix.android.queeryme.data.WeatherReport;
import com.lorsalix.android.queeryme.xml.XMLActionCallback;
import com.lorsalix.android.queeryme.xml.XMLActionParser;

import java.net.URL;
import java.net.URLConnection;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xmlpull.v1.sax2.Driver;

/**
 * Runnable, so run() can be given to a thread, but the report is complete only once run() has
 * returned, because the days are attached after parsing.
 */
public class WeatherParser implements Runnable
{
    /**
     * Read by run() when it opens the connection; if it is never set, run() fails into its catch
     * and leaves success false.
     */
    private String                  url;
    /**
     * Routes SAX events to the two callbacks registered in the constructor; run() installs this
     * same instance as the Driver's content handler.
     */
    private XMLActionParser         mHandler         = new XMLActionParser();
    /**
     * The current-conditions callback writes into whichever report this field holds during
     * parsing, and run() appends the days to that report, including one installed by setWeather.
     */
    private WeatherReport   weather          = new WeatherReport ();
    /**
     * One holder per forecast slot, 0 to 9, each filled from tags whose names end in that digit
     * and attached to the report only after a completed parse.
     */
    private WeatherDay              day0       = new WeatherDay ();
    private WeatherDay              day1       = new WeatherDay ();
    private WeatherDay              day2       = new WeatherDay ();
    private WeatherDay              day3       = new WeatherDay ();
    private WeatherDay              day4       = new WeatherDay ();
    private WeatherDay              day5       = new WeatherDay ();
    private WeatherDay              day6       = new WeatherDay ();
    private WeatherDay              day7       = new WeatherDay ();
    private WeatherDay              day8       = new WeatherDay ();
    private WeatherDay              day9       = new WeatherDay ();

    /**
     * Set to true when driver.parse returns normally and to false in the catch, so it reflects
     * only the latest run() call.
     */
    private boolean                 success          = false;
    private static final String     TAG              = "WeatherParser";
    
    /**
     * Handles the children of rss/weatherfeed/currentconditions, copying each child's trimmed text
     * into the matching report field; child names missing from the switch are ignored.
     */
    private XMLActionCallback       currentCallback  = new XMLActionCallback ("rss/weatherfeed/currentconditions/*")
    {
        private String mName;
        
        @Override
        public void onElementStart (String qName, Attributes attributes)
        {
            // Kept because onElementEnd receives only the inner text, so it needs this to know
            // which child just closed.
            mName = qName;
        }
        
        @Override
        public void onElementEnd (String innerText)
        {
            // A String switch throws NullPointerException on a null mName, so onElementStart must
            // run for the same element first. Note the mappings: relativehumidity goes to humidity
            // and visibility to visibilty; for example, text " 65 " under relativehumidity becomes
            // "65".
            switch (mName)
            {
                case "temperature"  :  weather.temperature = innerText.trim(); break;
                case "dewpoint"     :     weather.dewpoint = innerText.trim(); break;
                case "relativehumidity":     weather.humidity = innerText.trim(); break;
                case "windspeed"    :    weather.windSpeed = innerText.trim(); break;
                case "winddirection":      weather.windDir = innerText.trim(); break;
                case "gust"         :         weather.gust = innerText.trim(); break;
                case "pressure"      :     weather.pressure = innerText.trim(); break;
                case "weather"      :      weather.weather = innerText.trim(); break;
                case "sky"          :          weather.sky = innerText.trim(); break;
                case "ceiling"      :      weather.ceiling = innerText.trim(); break;
                case "visibility"   :   weather.visibilty = innerText.trim(); break;
                case "heatindex"    :    weather.heatIndex = innerText.trim(); break;
                case "windchill"    :    weather.windChill = innerText.trim(); break;
                case "iconcode"     :     weather.iconCode = innerText.trim(); break;
            }
        }
    };
    
    /**
     * Handles the children of rss/weatherfeed/forecast, where all ten days appear as flat siblings
     * whose tag names carry the day index.
     */
    private XMLActionCallback forecastCallback  = new XMLActionCallback ("rss/weatherfeed/forecast/*")
    {
        private String mName;
        
        @Override
        public void onElementStart (String qName, Attributes attributes)
        {
            mName = qName;
        }
        
        @Override
        public void onElementEnd (String innerText)
        {
            // For example, a closing hitempf3 with text " 72 " sets day3.hi to "72", lotempf3 sets
            // day3.low and date3print sets day3.day; any tag outside these eighty names is
            // ignored.
            switch (mName)
            {
                case "date0print" : day0.day = innerText.trim(); break;
                case "skycode0"   : day0.skycode = innerText.trim(); break;
                case "skytext0"   : day0.skytext = innerText.trim(); break;
                case "hitempf0"   : day0.hi = innerText.trim(); break;
                case "lotempf0"   : day0.low = innerText.trim(); break;
                case "probabilityofprecip0" : day0.precipProb = innerText.trim(); break;
                case "windspeedmph0" : day0.windSpeed = innerText.trim(); break;
                case "winddirection0" : day0.windDir = innerText.trim(); break;
                
                case "date1print" : day1.day = innerText.trim(); break;
                case "skycode1"   : day1.skycode = innerText.trim(); break;
                case "skytext1"   : day1.skytext = innerText.trim(); break;
                case "hitempf1"   : day1.hi = innerText.trim(); break;
                case "lotempf1"   : day1.low = innerText.trim(); break;
                case "probabilityofprecip1" : day1.precipProb = innerText.trim(); break;
                case "windspeedmph1" : day1.windSpeed = innerText.trim(); break;
                case "winddirection1" : day1.windDir = innerText.trim(); break;
                
                case "date2print" : day2.day = innerText.trim(); break;
                case "skycode2"   : day2.skycode = innerText.trim(); break;
                case "skytext2"   : day2.skytext = innerText.trim(); break;
                case "hitempf2"   : day2.hi = innerText.trim(); break;
                case "lotempf2"   : day2.low = innerText.trim(); break;
                case "probabilityofprecip2" : day2.precipProb = innerText.trim(); break;
                case "windspeedmph2" : day2.windSpeed = innerText.trim(); break;
                case "winddirection2" : day2.windDir = innerText.trim(); break;
                
                case "date3print" : day3.day = innerText.trim(); break;
                case "skycode3"   : day3.skycode = innerText.trim(); break;
                case "skytext3"   : day3.skytext = innerText.trim(); break;
                case "hitempf3"   : day3.hi = innerText.trim(); break;
                case "lotempf3"   : day3.low = innerText.trim(); break;
                case "probabilityofprecip3" : day3.precipProb = innerText.trim(); break;
                case "windspeedmph3" : day3.windSpeed = innerText.trim(); break;
                case "winddirection3" : day3.windDir = innerText.trim(); break;
                
                case "date4print" : day4.day = innerText.trim(); break;
                case "skycode4"   : day4.skycode = innerText.trim(); break;
                case "skytext4"   : day4.skytext = innerText.trim(); break;
                case "hitempf4"   : day4.hi = innerText.trim(); break;
                case "lotempf4"   : day4.low = innerText.trim(); break;
                case "probabilityofprecip4" : day4.precipProb = innerText.trim(); break;
                case "windspeedmph4" : day4.windSpeed = innerText.trim(); break;
                case "winddirection4" : day4.windDir = innerText.trim(); break;
                
                case "date5print" : day5.day = innerText.trim(); break;
                case "skycode5"   : day5.skycode = innerText.trim(); break;
                case "skytext5"   : day5.skytext = innerText.trim(); break;
                case "hitempf5"   : day5.hi = innerText.trim(); break;
                case "lotempf5"   : day5.low = innerText.trim(); break;
                case "probabilityofprecip5" : day5.precipProb = innerText.trim(); break;
                case "windspeedmph5" : day5.windSpeed = innerText.trim(); break;
                case "winddirection5" : day5.windDir = innerText.trim(); break;
                
                case "date6print" : day6.day = innerText.trim(); break;
                case "skycode6"   : day6.skycode = innerText.trim(); break;
                case "skytext6"   : day6.skytext = innerText.trim(); break;
                case "hitempf6"   : day6.hi = innerText.trim(); break;
                case "lotempf6"   : day6.low = innerText.trim(); break;
                case "probabilityofprecip6" : day6.precipProb = innerText.trim(); break;
                case "windspeedmph6" : day6.windSpeed = innerText.trim(); break;
                case "winddirection6" : day6.windDir = innerText.trim(); break;
                
                case "date7print" : day7.day = innerText.trim(); break;
                case "skycode7"   : day7.skycode = innerText.trim(); break;
                case "skytext7"   : day7.skytext = innerText.trim(); break;
                case "hitempf7"   : day7.hi = innerText.trim(); break;
                case "lotempf7"   : day7.low = innerText.trim(); break;
                case "probabilityofprecip7" : day7.precipProb = innerText.trim(); break;
                case "windspeedmph7" : day7.windSpeed = innerText.trim(); break;
                case "winddirection7" : day7.windDir = innerText.trim(); break;
                
                case "date8print" : day8.day = innerText.trim(); break;
                case "skycode8"   : day8.skycode = innerText.trim(); break;
                case "skytext8"   : day8.skytext = innerText.trim(); break;
                case "hitempf8"   : day8.hi = innerText.trim(); break;
                case "lotempf8"   : day8.low = innerText.trim(); break;
                case "probabilityofprecip8" : day8.precipProb = innerText.trim(); break;
                case "windspeedmph8" : day8.windSpeed = innerText.trim(); break;
                case "winddirection8" : day8.windDir = innerText.trim(); break;
                
                case "date9print" : day9.day = innerText.trim(); break;
                case "skycode9"   : day9.skycode = innerText.trim(); break;
                case "skytext9"   : day9.skytext = innerText.trim(); break;
                case "hitempf9"   : day9.hi = innerText.trim(); break;
                case "lotempf9"   : day9.low = innerText.trim(); break;
                case "probabilityofprecip9" : day9.precipProb = innerText.trim(); break;
                case "windspeedmph9" : day9.windSpeed = innerText.trim(); break;
                case "winddirection9" : day9.windDir = innerText.trim(); break;
            }
        }
    };


    /**
     * Both callbacks are registered here, before run() gives mHandler to the Driver, so they are
     * in place when the first element arrives.
     */
    public WeatherParser ()
    {
        mHandler.registerCallback (currentCallback);
        mHandler.registerCallback (forecastCallback);
    }

    @Override
    public void run ()
    {
        Log.i (TAG, "Reading Url: " + url);
        try
        {
            // The xmlpull SAX2 Driver runs a pull parser behind the SAX XMLReader interface, which
            // lets mHandler receive ContentHandler events.
            Driver driver = new Driver ();
            URL u = new URL (url);
            URLConnection urlc = u.openConnection();
            // A read that stalls for sixty seconds throws, and the catch then leaves success
            // false.
            urlc.setReadTimeout(60000 /* milliseconds */ );

            driver.setContentHandler (mHandler);
            // Blocks until the whole document has been read, while the callbacks fill the report
            // and the day holders as each element closes.
            driver.parse (new InputSource (urlc.getInputStream ()));
            success = true;
            // Appended in index order, so weatherDays.get(n) is dayn; if the parse throws, these
            // adds are skipped.
            weather.weatherDays.add (day0);
            weather.weatherDays.add (day1);
            weather.weatherDays.add (day2);
            weather.weatherDays.add (day3);
            weather.weatherDays.add (day4);
            weather.weatherDays.add (day5);
            weather.weatherDays.add (day6);
            weather.weatherDays.add (day7);
            weather.weatherDays.add (day8);
            weather.weatherDays.add (day9);
        }
        catch (Exception e)
        {
            // Any failure ends here, such as a bad URL, a connection error, a timeout or malformed
            // XML; values that callbacks wrote before the failure stay in the report.
            Log.e (getClass ().getName (), "", e);
            success = false;
        }
    }

    public String getUrl ()
    {
        return url;
    }

    public void setUrl (String url)
    {
        this.url = url;
    }

    public WeatherReport getWeather ()
    {
        return weather;
    }

    /**
     * Swaps in the report that callbacks write to and that run() appends to, so the new report
     * receives the data only if it is set before run().
     */
    public void setWeather (WeatherReport weather)
    {
        this.weather = weather;
    }

    /**
     * True only when the latest run() parsed the whole feed and attached the days.
     */
    public boolean isSuccess ()
    {
        return success;
    }
    
}
