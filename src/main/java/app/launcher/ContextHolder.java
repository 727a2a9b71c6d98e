/*
 * Carries an Android Context, optionally paired with a name and a value; hasPayload records
 * whether the three-argument constructor built the holder, and with the one-argument constructor
 * name stays null.
 */
package app.launcher;

import android.content.Context;

public class ContextHolder {

	private boolean hasPayload;
	private Context context;
	private String name;
	private Object value;
	
	public ContextHolder(Context context) {
		this.context=context;
		hasPayload=false;	
	}
	
	public ContextHolder(Context context, String name, Object value) {
		hasPayload = true;
		this.context = context;
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	/**
	 * check if it has constructor with name and value or not
	 */
	public boolean hasPayload() {
		return hasPayload;
	}

	public Context getContext() {
		return context;
	}
	
	

}
