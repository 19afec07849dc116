/*
 * Holds, as a string constant, the name of the app's custom push-message permission.
 */
package com.fendetro.zanqian;

/**
 * 权限
 */

public final class Manifest {
	public static final class permission {
		//app包名+JPUSH_MESSAGE
		public static final String JPUSH_MESSAGE = "com.fendetro.zanqian.permission.JPUSH_MESSAGE";
	}
}
