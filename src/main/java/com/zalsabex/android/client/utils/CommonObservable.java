/*
 * Sets the changed flag before notifying, so every update call reaches the observers.
 */
package com.zalsabex.android.client.utils;

import java.util.Observable;

public class CommonObservable extends Observable {

	public void update(Object data) {

		this.setChanged();
		this.notifyObservers(data);
	}
}
