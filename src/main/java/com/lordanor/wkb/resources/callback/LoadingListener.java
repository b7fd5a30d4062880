/*
 * Callback pair to show a loading indicator and switch its state.
 */
package com.lordanor.wkb.resources.callback;

public interface LoadingListener
{
	public void showLoading();

	public void setLoading(boolean isLoading);
}
