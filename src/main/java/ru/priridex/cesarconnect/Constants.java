package ru.priridex.cesarconnect;

/**
 * Константы приложения
 */
public class Constants {
	/** Действие для нотификации**/
	public static final String ACTION_NOTIFICATION ="from_notification";
	/** Тип устройства. */
	public static final int DEVICE_TYPE = 2;
	/** Команда состояния службы. */
	public static final String SERVICE_COMMAND = "ServiceState";
	/** Команда помощи. */
	public static final String HELP_COMMAND = "Help";
	/** Команда геолокации. */
	public static final String POSITION_COMMAND = "Position";
	/** Команда экстренного вызова. */
	public static final String EMERGENCY_COMMAND = "Emergency";
	/** Константа для намерения(интента) получения пуш сообщения(основной поток). */
	public static final String BROADCAST_CS = "ru.priridex.cesarconnect.push.BROADCAST";
	/** Константа для передачи сообщения пуш сервиса. */
	public static final String PUSH_BODY_EXTRA = "PUSH_BODY_EXTRA";
	
	/** Google Project ID (GCM SenderID). */
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	/** GeoCode endpoint. */
	public static final String GEOCODE_URL = System.getProperty("GEOCODE_URL", "http://maps.googleapis.com/maps/api/geocode/json");
	/** MapDirection endpoint. */
	public static final String GOOGLE_DIRECTION_URL = System.getProperty("GOOGLE_DIRECTION_URL", "http://maps.googleapis.com/maps/api/directions/json");
	/** URL to RSS. */
	public static final String RSS_URL = System.getProperty("RSS_URL", "http://www.vendor.example/m/press-czentr/novosti_rss.html"); 
	/** URL to RSS. */
	public static final String RSS_OFFICES_URL = System.getProperty("RSS_OFFICES_URL", "http://www.vendor.example/m/rss_ofisov.html");
	/** URL on secure server. */
	public static final String SERVER_URL = System.getProperty("SERVER_URL", "https://cc.vendor.example:443");
	/** Имя файла настроек. */
	public static final String PREFS_NAME = "csat_prefs";
	/** Телефон горячей линии.*/
	public static final String HOTLINE_NUMBER = "+70000000000";
	/** Version - Subaru. */
	public static final boolean IS_SUBARU_VERSION = false;
}
