/*
 * Stand-in for the SMSSDK SMS verification SDK's event callback, which can't be had here. The
 * activities override afterEvent: result -1 means success, otherwise data is a Throwable.
 */
package cn.smssdk;

public class EventHandler {

	public void afterEvent(int event, int result, Object data) {
	}
}
