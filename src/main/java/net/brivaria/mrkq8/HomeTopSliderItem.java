/*
 * Holds the image string Glide loads for one home slide.
 */
package net.brivaria.mrkq8;

public class HomeTopSliderItem {
    public String image;

    public HomeTopSliderItem(String image) {
        this.image = image;
    }
}
