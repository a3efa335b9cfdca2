/*
 * Username and access token live in static fields, so every subclass instance reads and writes the
 * same pair, even through the this-qualified setters.
 */
package com.dy.hotel.service;

public class BaseService
{
	private static String	username		= null;
	private static String	accessToken	= null;

	protected void setUsername(String username)
	{
		this.username = username;
	}

	protected String getUsername()
	{
		return username;
	}
	
	protected void setAccessToken(String accessToken)
	{
		this.accessToken=accessToken;
	}
	
	protected String getAccessToken()
	{
		return accessToken;
	}
}
