/*
 * Holds current weather readings as public strings plus a list of daily forecasts.
 */
package com.lorsalix.android.queeryme.data;

import java.util.ArrayList;
import java.util.List;

public class WeatherReport {
	public String iconCode;
	public String temperature, dewpoint, pressure, humidity, windSpeed, windDir, visibilty, weather,
		gust, heatIndex, windChill, sky, ceiling;
	public List<WeatherDay> weatherDays;
	
	public WeatherReport() {
		super();
		// Temperature starts as "-", iconCode as "86" and the day list empty; the other fields
		// stay null until assigned.
		this.temperature = "-";
		this.iconCode = "86";
		this.weatherDays = new ArrayList<WeatherDay>();
	}
}
