/*
 * Holds custom permission name constants, each built around this app's package name.
 */
package com.elnenor.stickvar.g.baidu;

public final class Manifest {
	public static final class permission {
		public static final String baidu = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.elnenor.stickvar.g.baidu";
		public static final String RECEIVE = "com.elnenor.stickvar.g.baidu.permission.sofire.RECEIVE";
	}
}
