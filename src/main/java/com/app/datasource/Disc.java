/*
 * Serializable record of one disc's title, directory, ID, thumbnail and source.
 */
package com.app.datasource;

import java.io.Serializable;

public class Disc implements Serializable
{
	public String Title;
	public String Dir;
	public String ID;
	public String Thumbnail;
	public String Source;
	
}
