/*
 * The HTTP method; NetWorkService puts GET parameters in the query string and sends every other
 * method as a form POST.
 */
package com.android.thinkive.framework.network.http;

public enum RequestMethod {
	GET, POST
}
