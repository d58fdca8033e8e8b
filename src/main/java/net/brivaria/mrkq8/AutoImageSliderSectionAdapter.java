/*
 * Slider adapter in which each added page item becomes a horizontal LinearLayout of three inflated
 * product cells. On bind, cells beyond the page's item count are hidden, each shown cell is filled
 * from its SectionItem, and a tap opens ProductDetails through AppHelper. addItem appends a page
 * and notifies the pager each time.
 */
package net.brivaria.mrkq8;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;
import java.util.List;

//a page of three product cells for each AutoImageSliderSectionItem
public class AutoImageSliderSectionAdapter extends SliderViewAdapter<AutoImageSliderSectionAdapter.PageHolder> {

    private final Context ctx;
    /**
     * Passed on as the "context" argument of each ProductDetails opened, and kept apart from ctx,
     * the Android Context used for inflating, Glide and navigation.
     */
    private final String context;
    private final List<AutoImageSliderSectionItem> pages = new ArrayList<>();

    public AutoImageSliderSectionAdapter(Context ctx, String context) {
        this.ctx = ctx;
        this.context = context;
    }

    public void addItem(AutoImageSliderSectionItem item) {
        pages.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent) {
        LinearLayout page = new LinearLayout(ctx);
        // Inflating with page as root attaches each cell to it, so children 0 to 2 are the three
        // cells that onBindViewHolder reads by index.
        for (int i = 0; i < 3; i++) {
            LayoutInflater.from(ctx).inflate(R.layout.section_cell, page);
        }
        return new PageHolder(page);
    }

    @Override
    public void onBindViewHolder(PageHolder holder, int position) {
        ArrayList<SectionDataModel.SectionItem> items = pages.get(position).items;
        ViewGroup page = (ViewGroup) holder.itemView;
        for (int i = 0; i < 3; i++) {
            View cell = page.getChildAt(i);
            // INVISIBLE rather than GONE keeps the empty slots' space, so on a page with one item,
            // child 0 shows while children 1 and 2 stay in place unseen.
            cell.setVisibility(i < items.size() ? View.VISIBLE : View.INVISIBLE);
            if (i < items.size()) {
                bindCell(cell, items.get(i));
            }
        }
    }

    private void bindCell(View cell, SectionDataModel.SectionItem item) {
        Glide.with(ctx).load(item.image).into((ImageView) cell.findViewById(R.id.iv_image));
        ((TextView) cell.findViewById(R.id.tv_title)).setText(item.title);

        TextView tv_caption = cell.findViewById(R.id.tv_caption);
        tv_caption.setText(item.caption_title);
        // The colour is parsed only when present, because Color.parseColor throws
        // IllegalArgumentException on null or on text it can't read.
        if (!AppHelper.isEmptyString(item.caption_color)) {
            tv_caption.setTextColor(Color.parseColor(item.caption_color));
        }

        ((TextView) cell.findViewById(R.id.tv_price)).setText(item.retail_price);
        TextView tv_old_price = cell.findViewById(R.id.tv_old_price);
        tv_old_price.setText(item.old_price);
        tv_old_price.setPaintFlags(tv_old_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // The out-of-stock label is hidden only when is_stock is exactly "1"; null or any other
        // value shows it, and "1".equals also copes with null.
        cell.findViewById(R.id.tv_stock).setVisibility("1".equals(item.is_stock) ? View.GONE : View.VISIBLE);

        cell.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("context", context);
            bundle.putString("id", item.id);
            AppHelper.openScreen(ctx, new ProductDetails(), bundle);
        });
    }

    static class PageHolder extends SliderViewAdapter.ViewHolder {
        PageHolder(View itemView) {
            super(itemView);
        }
    }
}
