package net.brivaria.mrkq8;

import java.util.ArrayList;

//the products of one slider page, three at most
public class AutoImageSliderSectionItem {
    public ArrayList<SectionDataModel.SectionItem> items;

    public AutoImageSliderSectionItem(ArrayList<SectionDataModel.SectionItem> items) {
        this.items = items;
    }
}
