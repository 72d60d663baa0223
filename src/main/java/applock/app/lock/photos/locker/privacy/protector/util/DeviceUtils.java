/*
 * Gathers device facts as strings for reporting: a manufacturer-plus-model label, the Android
 * release, the phone device id, a rounded RAM size read from /proc/meminfo and a screen
 * resolution. Screen size comes from private helpers that choose a lookup by SDK level, often
 * through reflection. They return 0 on failure, so getScreenResolution can fall back to the
 * Display width and height. The id, memory and screen-size helpers catch their own failures and
 * return an empty string or 0.
 */
package applock.app.lock.photos.locker.privacy.protector.util;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DeviceUtils {
	/**
	 * Builds manufacturer, a space, and the model with any leading copy of the manufacturer name
	 * removed. An empty manufacturer falls back to BRAND, then to UNKNOWN.
	 */
	public static String getDeviceModel() {
		String model = Build.MODEL;
		String manufacturer = Build.MANUFACTURER;
		if(manufacturer != null && manufacturer.isEmpty()) {
			manufacturer = Build.BRAND;
			if(manufacturer != null && manufacturer.isEmpty()) {
				manufacturer = "UNKNOWN";
			}
		}
		
		// Strip the manufacturer prefix from the model name if present
		if(model.toLowerCase().startsWith(manufacturer.toLowerCase() + " "))
			model = model.substring(manufacturer.length() + 1);
		else if(model.toLowerCase().startsWith(manufacturer.toLowerCase() + "_"))
			model = model.substring(manufacturer.length() + 1);
		else if(model.toLowerCase().startsWith(manufacturer.toLowerCase() + "-"))
			model = model.substring(manufacturer.length() + 1);
		else if(model.toLowerCase().startsWith(manufacturer.toLowerCase()))
			model = model.substring(manufacturer.length());
		// Example: manufacturer xyz with model XYZ-100 matches the hyphen case, ignoring case,
		// which leaves 100, so the result is xyz 100. A model XYZ100 matches the last case and
		// also gives xyz 100.
		return manufacturer + " " + model;
	}

	/**
	 * Returns TelephonyManager's device id, or an empty string when the id is null or the call
	 * throws.
	 */
	public static String getDeviceId2(Context ctx) {
		String deviceId = "";
		try {
			deviceId = ((TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			if(deviceId == null) {
				deviceId = "";
			}
		} catch(Exception e) {
			deviceId = "";
		}
		return deviceId;
	}

	/**
	 * Returns the trimmed text between the key plus colon and kB at the end of a line, so
	 * MemTotal:  3900000 kB yields 3900000. It returns an empty string when the key is absent or
	 * reading fails.
	 */
	private static String getMemInfoValue(String key) {
		String value = "";
		try {
			Matcher matcher = Pattern.compile(key + "\\s*:\\s*(.*?)kB(\\n|\\r\\n)",
					Pattern.CASE_INSENSITIVE).matcher(TextFileReader.readFileToString("/proc/meminfo"));
			if(matcher.find()) {
				value = matcher.group(1);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return value.trim();
	}

	public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Converts MemTotal from kB to MB by integer division and maps the result to the next size
	 * label up. For example, 3900000 kB gives 3808 MB, which is below 4096, so the label is 4GB.
	 * Below 768 MB the exact value is printed with two decimals: 512 MB gives 0.50GB, and a failed
	 * parse leaves 0 and gives 0.00GB. 8192 MB or more returns an empty string.
	 */
	public static String getRamSize(Context ctx) {
		int memoryMb = 0;
		try {
			memoryMb = Integer.parseInt(getMemInfoValue("MemTotal")) / 1024;
		} catch(Exception e) {
			e.printStackTrace();
		}

		if(memoryMb < 768)
			return String.format(Locale.US, "%.2f", memoryMb / 1024F) + "GB";
		else if(memoryMb < 1024)
				return "1GB";
		else if(memoryMb < 1536)
			return "1.5GB";
		else if(memoryMb < 2048)
			return "2GB";
		else if(memoryMb < 2560)
			return "2.5GB";
		else if(memoryMb < 3072)
			return "3GB";
		else if(memoryMb < 4096)
			return "4GB";
		else if(memoryMb < 6144)
			return "6GB";
		else if(memoryMb < 8192)
			return "8GB";
		else
			return "";
	}

	/**
	 * Returns height, then width, joined by *.
	 */
	public static String getScreenResolution(Context context) {
		int width = getScreenWidth(context);
		int height = getScreenHeight(context);
		// If either helper returns 0 or less, both values are taken from the default Display's
		// width and height.
		if(width <= 0 || height<= 0) {
			WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			width = windowManager.getDefaultDisplay().getWidth();
			height = windowManager.getDefaultDisplay().getHeight();
		}

		// Prefer the real display size, looked up reflectively
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Method method = null;
			try {
				method = Display.class.getDeclaredMethod("getRealSize", Point.class);
			} catch(SecurityException e) {
			} catch(NoSuchMethodException e) {
			}

			// On API 17 and later the real size overwrites the values above. Unlike the helpers,
			// it keeps x and y as reported rather than ordering them by size. If reflection fails,
			// the earlier values stay.
			if(method != null) {
				Point point = new Point();
				try {
					method.invoke(((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(), point);
					width = point.x;
					height = point.y;
				} catch(IllegalArgumentException e) {
				} catch(IllegalAccessException e) {
				} catch(InvocationTargetException e) {
				} catch(NullPointerException e) {
				}
			}
		}
		return height + "*" + width;
	}

	/**
	 * Picks the height lookup by SDK level: DisplayMetrics below API 13, reflective getRealHeight
	 * at 13, getRawHeight from 14 to 16, and from 17 the larger side of getRealSize. It returns 0
	 * when a lookup fails.
	 */
	private static int getScreenHeight(Context context) {
		Exception failure = null;
		try {
			DisplayMetrics metrics = new DisplayMetrics();
			Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			display.getMetrics(metrics);
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
				return metrics.heightPixels;
			} else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR2) {
				try {
					return (Integer)display.getClass().getMethod("getRealHeight").invoke(display);
				} catch(Exception e) {
					failure = e;
				}
				// failure is always set when this line runs, because the try either returns or
				// reaches the catch.
				failure.printStackTrace();
				return 0;
			} else if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				try {
					return (Integer)display.getClass().getMethod("getRawHeight").invoke(display);
				} catch(Exception e) {
					failure = e;
				}
				failure.printStackTrace();
				return 0;
			} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					Method method = null;
					try {
						method = Display.class.getDeclaredMethod("getRealSize", Point.class);
					} catch(SecurityException e) {
					} catch(NoSuchMethodException e) {
					}

					if(method == null)
							return 0;
					else {
						Point point = new Point();
						try {
							method.invoke(((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(), point);
							// Because the larger side is taken, 1080 by 1920 gives 1920 in either
							// orientation.
							return point.x > point.y ? point.x : point.y;
						} catch(IllegalArgumentException e) {
						} catch(InvocationTargetException e) {
						} catch(IllegalAccessException e) {
						}
					return 0;
					}
			} else {
				return 0;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Mirrors getScreenHeight with the width lookups. From API 17 it returns the smaller side of
	 * getRealSize, so 1080 by 1920 gives 1080 in either orientation.
	 */
	private static int getScreenWidth(Context context) {
		Exception failure = null;
		try {
			DisplayMetrics metrics = new DisplayMetrics();
			Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			display.getMetrics(metrics);
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
				return metrics.widthPixels;
			} else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR2) {
				try {
					return (Integer)display.getClass().getMethod("getRealWidth").invoke(display);
				} catch(Exception e) {
					failure = e;
				}
				failure.printStackTrace();
				return 0;
			} else if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				try {
					return (Integer)display.getClass().getMethod("getRawWidth").invoke(display);
				} catch(Exception e) {
					failure = e;
				}
				failure.printStackTrace();
				return 0;
			} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				Method method = null;
				try {
					method = Display.class.getDeclaredMethod("getRealSize", Point.class);
				} catch(SecurityException e) {
				} catch(NoSuchMethodException e) {
				}

				if(method == null)
					return 0;
				else {
					Point point = new Point();
					try {
						method.invoke(((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(), point);
						return point.x < point.y ? point.x : point.y;
					} catch(IllegalArgumentException e) {
					} catch(IllegalAccessException e) {
					} catch(InvocationTargetException e) {
					}
					return 0;
				}
			} else {
				return 0;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
}
