package com.tool;

/**
 * Only held by an unused field of BrandFragmentTwo; it loads nothing.
 */
public class AsyncImageLoader {
}
