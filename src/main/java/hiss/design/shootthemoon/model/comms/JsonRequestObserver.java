/*
 * Callback given to each JsonRequest constructor, for being told when that request completes.
 */
package hiss.design.shootthemoon.model.comms;

public interface JsonRequestObserver {

	/**
	 * Receives the request itself, so one observer can tell several requests apart.
	 */
	public void requestCompleted(JsonRequest json);
}
