/*
 * Holds two default skin name strings and named integer id constants. The ids are all distinct and
 * run from 0 to 8, plus the negative EMPTY and AD. The class defines no methods.
 */
package ru.priridex.cesarconnect.view;

public class SkinListenerFactory {
	public static final String DEFAULT_SKIN_NAME = "car1";
	public static final String DEFAULT_SUBARU_SKIN_NAME = "subaru";
	
	public final static int HELP = 0;
	public final static int OPEN_DOORS = 1;
	public final static int CLOSE_DOORS = 7;
	public final static int DOORS = 8;
	public final static int SERVICE = 2;	
	public final static int LOCATION = 3;
	public final static int CALL = 4;
	public final static int ENGINE = 5;
	public final static int STOP_SERVICE = 6;
	public final static int EMPTY = -1;
	public final static int AD = -2;
}
