package com.veldazo.kiosk.launcher.util;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class SystemPropertiesProxy 
{

	private SystemPropertiesProxy(){
		
	}
	
	/**
     * Get the value for the given key.
     * @return an empty string if the key isn't found
     */
    public static String get(String key) throws IllegalArgumentException {
        String ret = "";
        try
        {
        	Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            
            Method method= systemProperties.getMethod("get", String.class);
            ret = (String) method.invoke(systemProperties, key);
        }
        catch (IllegalArgumentException iAE) 
        {
            throw iAE;
        } 
        catch (Exception e) 
        {
            ret ="";
        }

        return ret;
    }
    
    /**
     * Get the value for the given key.
     * @return def if the key isn't found or its value is empty
     */
    public static String get(String key, String def) throws IllegalArgumentException {
        try
        {
        	Class<?> systemProperties = Class.forName("android.os.SystemProperties");
        	
            Method method= systemProperties.getMethod("get", String.class, String.class);
            String ret = (String) method.invoke(systemProperties, key, def);
        	if(TextUtils.isEmpty(ret) == false){
        		return ret;
        	}
        	
        }
        catch (Exception e)
        {
        }
        return def;
    }

    /**
     * Get the value for the given key, and return as an integer.
     * @param key the key to lookup
     * @param def a default value to return
     * @return the key as an integer, or def if it can't be read
     */
    public static Integer getInt(String key, int def)  throws IllegalArgumentException{
    	Integer ret = def;
        try {
        	Class<?> systemProperties = Class.forName("android.os.SystemProperties");

            Method method= systemProperties.getMethod("getInt", String.class, int.class);
            ret = (Integer) method.invoke(systemProperties, key, def);
            
        } 		
        catch (IllegalArgumentException iAE) 
        {
            throw iAE;
        } 
        catch (Exception e) 
        {
            ret = def;
        }
       return ret;
    }


    /**
     * Get the value for the given key, and return as a long.
     * @param key the key to lookup
     * @param def a default value to return
     * @return the key as a long, or def if it can't be read
     */
    public static Long getLong(String key, long def) throws IllegalArgumentException {
        Long ret = def;
        try {
        	Class<?> systemProperties = Class.forName("android.os.SystemProperties");

        	Method method= systemProperties.getMethod("getLong", String.class, long.class);
        	ret = (Long) method.invoke(systemProperties, key, def);
        	
        } 
        catch (IllegalArgumentException iAE) 
        {
           throw iAE;
        } 
        catch (Exception e) 
        {
            ret = def;
        }
       return ret;
    }


    /**
     * Get the value for the given key, returned as a boolean.
     * 
     * @param key the key to lookup
     * @param def a default value to return
     * @return the key as a boolean, or def if it can't be read
     */
    public static Boolean getBoolean(String key, boolean def) throws IllegalArgumentException {
        Boolean ret = def;
        try {
        	Class<?> systemProperties = Class.forName("android.os.SystemProperties");

        	Method method= systemProperties.getMethod("getBoolean", String.class, boolean.class);
        	ret = (Boolean) method.invoke(systemProperties, key, def);
        } 
        catch (IllegalArgumentException iAE) 
        {
            throw iAE;
        } 
        catch (Exception e) 
        {
            ret = def;
        }	

        return ret;
    }

    /**
     * Set the value for the given key.
     */
    public static void set(String key, String val)  throws IllegalArgumentException {
        try {
        	Class<?> systemProperties = Class.forName("android.os.SystemProperties");

        	Method method= systemProperties.getMethod("set", String.class, String.class);
        	method.invoke(systemProperties, key, val);
        } 
        catch (IllegalArgumentException iAE) 
        {
            throw iAE;
        } 
        catch (Exception e) 
        {
        }
    }

}
