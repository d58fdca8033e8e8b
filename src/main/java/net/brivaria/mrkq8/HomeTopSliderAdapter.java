/*
 * Slider adapter for the home top slideshow in which each added HomeTopSliderItem becomes one
 * full-page, centre-cropped ImageView whose image Glide loads. Taps are not handled here but
 * handed to the listener with the item and its position, so whoever creates the adapter decides
 * what each slide opens. addItem appends and notifies the pager after every item.
 */
package net.brivaria.mrkq8;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomeTopSliderAdapter extends SliderViewAdapter<HomeTopSliderAdapter.SliderHolder> {

    public interface ItemAdapterListener {
        void onItemSelected(HomeTopSliderItem item, int position);
    }

    private final Context context;
    private final ItemAdapterListener listener;
    private final List<HomeTopSliderItem> items = new ArrayList<>();

    public HomeTopSliderAdapter(Context context, ItemAdapterListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void addItem(HomeTopSliderItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SliderHolder onCreateViewHolder(ViewGroup parent) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new SliderHolder(imageView);
    }

    @Override
    public void onBindViewHolder(SliderHolder holder, int position) {
        HomeTopSliderItem item = items.get(position);
        Glide.with(context).load(item.image).into((ImageView) holder.itemView);
        // The listener is set again on each bind, so a reused holder reports the item and position
        // it was last bound to.
        holder.itemView.setOnClickListener(view -> listener.onItemSelected(item, position));
    }

    static class SliderHolder extends SliderViewAdapter.ViewHolder {
        SliderHolder(ImageView itemView) {
            super(itemView);
        }
    }
}
