package ru.priridex.cesarconnect;

/**
 * Имена разрешений приложения.
 */
public final class Manifest {

	/**
	 * Разрешения.
	 */
	public static final class permission {

		/**
		 * Имя разрешения для получения GCM сообщений.
		 */
		public static final String C2D_MESSAGE = "ru.priridex.cesarconnect.permission.C2D_MESSAGE";
		
		/**
		 * Имя разрешения для показа карт.
		 */
		public static final String MAPS_RECEIVE = "ru.priridex.cesarconnect.permission.MAPS_RECEIVE";
	}
}
