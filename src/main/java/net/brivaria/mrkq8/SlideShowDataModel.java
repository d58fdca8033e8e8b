/*
 * Plain record of one linked slide; BannerDataModel reuses it as is for banners.
 */
package net.brivaria.mrkq8;

public class SlideShowDataModel {
    public String id, link, link_id, link_type, image;

    public SlideShowDataModel(String id, String link, String link_id, String link_type, String image) {
        this.id = id;
        this.link = link;
        this.link_id = link_id;
        this.link_type = link_type;
        this.image = image;
    }
}
