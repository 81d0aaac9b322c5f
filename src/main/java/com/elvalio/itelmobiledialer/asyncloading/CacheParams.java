/*
 * Adds only a type name; sizes and folder come from ImageCacheParams.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;

/**
 * ImageCacheParams under the name the chat screen uses.
 */
public class CacheParams extends ImageCacheParams {
	public CacheParams(Context context, String uniqueName) {
		super(context, uniqueName);
	}
}
