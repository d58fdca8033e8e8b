/*
 * Holds SectionItem, the product record that AutoImageSliderSectionAdapter binds into a cell.
 * Every field is a String kept as given, prices included; only an is_stock of "1" hides the
 * out-of-stock label, and caption_color is parsed as a colour when it is not empty.
 */
package net.brivaria.mrkq8;

public class SectionDataModel {

    //one product of a home section
    public static class SectionItem {
        public String id, image, title, is_stock, caption_title, caption_color, retail_price, old_price;

        public SectionItem(String id, String image, String title, String is_stock, String caption_title,
                           String caption_color, String retail_price, String old_price) {
            this.id = id;
            this.image = image;
            this.title = title;
            this.is_stock = is_stock;
            this.caption_title = caption_title;
            this.caption_color = caption_color;
            this.retail_price = retail_price;
            this.old_price = old_price;
        }
    }
}
