/*
 * Serializable record of one track's number, title and URL.
 */
package com.app.datasource;

import java.io.Serializable;

public class Music implements Serializable
{
	public String No;
	public String Title;
	public String URL;
	
}
