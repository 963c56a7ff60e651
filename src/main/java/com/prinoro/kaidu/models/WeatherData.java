/*
 * Holds a forecast of daily and hourly entries and picks the entry for a chosen date. setDate
 * stores the date and runs the selection. Every getter except hasData reads the selected
 * conditions, so hasData should be checked first. Both entry kinds share time, wind and weather
 * fields. Temperature is a plain number in hourly entries and a Temp block in daily ones.
 */
package com.prinoro.kaidu.models;

import com.prinoro.kaidu.network.GsonRequest;

import java.util.Date;

public class WeatherData {

    static public class Temp {
        public double day;
        public double min;
        public double max;
        public double night;
        public double eve;
        public double morn;

        /**
         * Uses the day value as the daily temperature.
         */
        public double getTemp() {
            return day;
        }
    }

    static public class Weather {
        public int id;
        public String main;
        public String description;
        public String icon;
    }

    static public abstract class WeatherConditions {
        public Date dt;
        public int wind_deg;
        public double wind_speed;
        public Weather[] weather;

        abstract public double getTemp();
    }

    static public class DailyWeatherConditions extends WeatherConditions {
        public Temp temp;

        @Override
        @GsonRequest.SerializationExclude
        public double getTemp() {
            return temp.getTemp();
        }
    }

    static public class HourlyWeatherConditions extends WeatherConditions {
        public double temp;

        @Override
        @GsonRequest.SerializationExclude
        public double getTemp() {
            return temp;
        }
    }

    public DailyWeatherConditions daily[];
    public HourlyWeatherConditions hourly[];

    @GsonRequest.SerializationExclude
    protected WeatherConditions conditions;
    /**
     * Defaults to now, but conditions stays null until setDate runs the selection.
     */
    @GsonRequest.SerializationExclude
    protected Date date = new Date();

    /**
     * Picks the entry in force at the date: the last entry whose dt is not after it, or the first
     * entry if all lie after it. Hourly entries are tried first, and daily ones only when no
     * hourly entry lies after the date. Example: with hourly entries at 10:00 and 11:00, a date of
     * 10:30 selects 10:00. If no daily entry lies after the date, the last daily entry is used.
     * When daily is empty, conditions keeps its old value.
     */
    protected void selectConditions() {
        WeatherConditions cond = null;
        // First, looking in hourly forecast
        for (HourlyWeatherConditions conditions : hourly) {
            if (conditions.dt.compareTo(date) > 0) {
                this.conditions = cond != null ? cond : conditions;
                return;
            }
            cond = conditions;
        }

        // Then, looking in daily
        cond = null;
        for (DailyWeatherConditions conditions : daily) {
            if (conditions.dt.compareTo(date) > 0) {
                this.conditions = cond != null ? cond : conditions;
                return;
            }
            cond = conditions;
        }
        if (cond != null)
            this.conditions = cond;
    }

    public void setDate(Date date) {
        this.date = date;
        selectConditions();
    }

    public double getTemp() {
        return conditions.getTemp();
    }

    public String getDescription() {
        // Only the first weather entry supplies the description and the icon.
        return conditions.weather[0].description;
    }

    public double getWindSpeed() {
        return conditions.wind_speed;
    }

    public int getWindDirection() {
        return conditions.wind_deg;
    }

    public String getIconName() {
        return conditions.weather[0].icon;
    }

    public boolean hasData() {
        // True only once a selection has found conditions with at least one weather entry.
        return conditions != null && conditions.weather != null && conditions.weather.length > 0;
    }
}
