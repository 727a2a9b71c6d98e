package app.launcher;

import android.content.Context;

import com.zenvolio.mobilemd.ApplicationMobileMD;

import java.util.HashSet;
import java.util.Locale;

/**
 * Information helper functions related to temperature
 *
 */
public final class TemperatureUtil {
	/**
	 * Public and mutable, so entries added here change every later isCelsius call that falls back
	 * to the locale.
	 */
	public static final HashSet<Locale> fahrenheitLocales = new HashSet<Locale>();
	static {
		fahrenheitLocales.add(Locale.US);
	}
	
	/**
	 * This method determines unit for temperature using the stored unit preference,
	 * falling back to the device's locale when no preference is stored.
	 * If the device locale is in fahrenheitLocales
	 * we use fahrenheit temperature. Otherwise we use default which is celsius temperature
	 * 
	 * @return true is Celsius degree is preferred, false if Fahrenheit degree is preferred
	 */
	public static boolean isCelsius() {
		final Context context = ApplicationMobileMD.getAppContext();
		final String tempUnit = 
				PrefsUtil.getString(context, "TEMP_UNIT", "");
		
		boolean isCelsius = false;
		// An empty or unrecognised stored value falls through to the locale check, so only the
		// exact strings "fahrenheit" and "celsius" override the locale.
		if (tempUnit.equals("fahrenheit")) {
			isCelsius = false;
		}
		else if (tempUnit.equals("celsius")) {
			isCelsius = true;
		}
		else {
			Locale userLocale = Locale.getDefault();
			// Locale equality includes the language, so Locale.US matches only en_US; es_US or a
			// bare en locale is treated as Celsius.
			if(fahrenheitLocales.contains(userLocale)){
				isCelsius = false;
			} else{
				isCelsius = true;
			}
		}
		
		return isCelsius;
	}
	
	/**
	 * returns a string with temperature and proper unit according to the preferred unit
	 * 
	 * @param temperature
	 *            the temperature in celsius
	 * @return String with temperature and unit formatted according to the preferred unit
	 */
	public static String formatTemperature(int temperature) {

		// The preference is read again on every call, so a changed unit takes effect on the next
		// format without a restart.
		if (isCelsius()) {
			return temperature + "\u00B0C";
		} else {
			return celsiusToFahrenheit(temperature) + "\u00B0F";
		}
	}

	/**
	 * Use this only if you really want the value and didn't used formatTemperature
	 * method
	 * 
	 * Avoid using this method as much as possible, use formatTemperature instead
	 * 
	 * @param temperature
	 *            the temperature in celsius to be converted
	 * @return the temperature in fahrenheit
	 */
	public static int celsiusToFahrenheit(int temperature) {
		// Truncates toward zero before adding 32, so 21 gives (int) 37.8 = 37 and 69, and -1 gives
		// (int) -1.8 = -1 and 31.
		return (int) (temperature * 1.8) + 32;
	}
	
	/**
	 * Returns the symbol of the given temperature unit.
	 * 
	 * @param isCelsius
	 *            the temperature unit is Celsius degree or Fahrenheit degree
	 * @return "°C" or "°F"
	 */
	public static String getUnitSymbol(boolean isCelsius) {
		return (isCelsius) ? "\u00B0C" : "\u00B0F";
	}
}
