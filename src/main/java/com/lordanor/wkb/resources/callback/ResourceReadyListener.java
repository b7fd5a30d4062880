/*
 * Single-method callback that receives one ResourceEntry when it is delivered.
 */
package com.lordanor.wkb.resources.callback;

import com.lordanor.wkb.resources.model.ResourceEntry;

public interface ResourceReadyListener
{
	public void onResourceReady(ResourceEntry resourceEntry);
}
