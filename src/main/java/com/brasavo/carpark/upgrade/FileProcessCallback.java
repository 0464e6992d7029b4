package com.brasavo.carpark.upgrade;

/**
 * Told of the files that a {@link FileUtil} operation handles.
 */
public interface FileProcessCallback {
	
	void start();
	
	void process(String fileName);
	
	void finish();

}
