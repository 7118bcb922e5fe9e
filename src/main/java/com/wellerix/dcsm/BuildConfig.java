package com.wellerix.dcsm;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
