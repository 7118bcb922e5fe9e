package com.wellerix.dcsm;

import android.content.Context;

/**
 * Kept by the product list adapters for image loading. They only create it: product rows show no
 * images, so it holds the context and nothing else.
 */
public class ImageLoader {

	Context context;

	public ImageLoader(Context context) {
		this.context = context;
	}
}
