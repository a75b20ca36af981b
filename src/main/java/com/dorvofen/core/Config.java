/*
 * Loads build settings from config.properties on the classpath into static constants once, when
 * the class is first used; only MARS_URL is fixed in code.
 */
package com.dorvofen.core;

import java.io.InputStream;
import java.util.Properties;

public final class Config {
	public static final String ENVIRONMENT;
	public static final String SDK_VERSION;
	public static final boolean DEBUG;
	protected static final String BASE_URL;
	public static final String BASE_ANALYTICS_URL;
    public static final String MARS_URL = "https://mars-api.example/v1.0/api/register/";


	static
	{
		Properties properties = new Properties();
		try
		{
			// Any failure here, including a missing resource, is rethrown as RuntimeException, so
			// the class fails to initialize and every later use of Config fails too.
			InputStream in = Config.class.getClassLoader().getResourceAsStream("com/dorvofen/core/internal/config.properties");
			properties.load(in);
			in.close();
			ENVIRONMENT = properties.getProperty("environment");
			SDK_VERSION = properties.getProperty("sdkVersion");
            BASE_URL = properties.getProperty("baseUrl");
			BASE_ANALYTICS_URL = properties.getProperty("baseAnalyticsUrl");
			// A missing or non-"true" debug value gives false. Missing string keys leave their
			// constants null.
			DEBUG = Boolean.parseBoolean(properties.getProperty("debug"));
		}
		catch (Exception e)
		{
			throw new RuntimeException("Could not read config.properties file.", e);
		}
	}
}
