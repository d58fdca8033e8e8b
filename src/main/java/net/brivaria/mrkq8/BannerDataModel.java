package net.brivaria.mrkq8;

//a banner is a linked image, as a slide is
public class BannerDataModel extends SlideShowDataModel {

    public BannerDataModel(String id, String link, String link_id, String link_type, String image) {
        super(id, link, link_id, link_type, image);
    }
}
