/*
 * Loads a Properties set from a classpath resource. getUrl resolves the path through the given
 * class's class loader, or through this class's loader when none is given, and load opens that
 * URL, reads it and closes the stream.
 */
package com.work.shop.united.client.filter.config;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public class ClassPathPropertiesLoader {
	private Class<?> clazz;
	private String path;
	
	public ClassPathPropertiesLoader(String path,Class<?> clazz){
		this.clazz = clazz;
		this.path = path;
	}
	
	public URL getUrl(){
		URL url;
		if(clazz != null){
			url = clazz.getClassLoader().getResource(path);
		}else{
			url = ClassPathPropertiesLoader.class
			.getClassLoader().getResource(path);
		}
		return url;
	}
	
	public Properties load() throws IOException {
		Properties prop = new Properties();
		InputStream in = null;
		try {
			in = getInputStream();
			prop.load(in);
		} catch (IOException e) {
			throw e;
		} finally {
			// The stream is closed even when prop.load throws.
			if (null != in) {
				in.close();
			}
		}
		return prop;
	}
	
	private InputStream getInputStream() throws IOException{
		URL url = getUrl();
		InputStream is = null;
        if (url != null) {
            is = url.openStream();
        }
        // A resource that is not found gives a null URL, so the stream stays null and load fails
        // here with FileNotFoundException instead of returning empty properties.
        if (is == null) {
            throw new FileNotFoundException(path + " cannot be opened because it does not exist");
        }
        return is;
	}
}
