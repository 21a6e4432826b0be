/*
 * Defines an empty public class with only a no-argument constructor.
 */
package com.novell.teaming.objcache.impl;

public class ObjCacheImpl {
    /* default constructor */
	public ObjCacheImpl() {}
}
