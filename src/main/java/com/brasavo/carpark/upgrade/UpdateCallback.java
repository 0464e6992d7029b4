package com.brasavo.carpark.upgrade;

/**
 * Receives the progress of an upgrade: a value from 0 to 100, messages, and the result.
 */
public interface UpdateCallback {
	
	void setProcessValue(int v);
	
	void pushMessage(String msg);
	
	void finish(boolean success);

}
