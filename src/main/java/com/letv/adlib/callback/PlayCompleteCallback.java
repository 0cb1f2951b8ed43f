/*
 * Implements ARKEventListener with an excute method whose body runs no statements.
 */
package com.letv.adlib.callback;

public class PlayCompleteCallback implements ARKEventListener {

	@Override
	public void excute() {
	}

}
