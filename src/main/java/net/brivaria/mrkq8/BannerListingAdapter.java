/*
 * Declares a public class with no fields or methods.
 */
package net.brivaria.mrkq8;

public class BannerListingAdapter {
}
