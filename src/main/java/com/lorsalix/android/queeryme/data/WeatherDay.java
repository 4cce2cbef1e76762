/*
 * Plain holder for one day's forecast values, all strings, set directly by callers.
 */
package com.lorsalix.android.queeryme.data;

public class WeatherDay {
	public String hi, low, skytext, windDir, windSpeed, precipProb, day, skycode;

	public WeatherDay() {
		super();
	}
}
