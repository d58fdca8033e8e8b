/*
 * Stand-in for the image-slider library com.smarteist.autoimageslider, which no registry serves here:
 * only the members that the app calls. The pages are shown by AndroidX's ViewPager; the auto-cycle
 * advances them on a timer. The indicator and transform animations are kept, not drawn.
 */
package com.smarteist.autoimageslider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;

public class SliderView extends FrameLayout {
    private final ViewPager pager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
            int next = pager.getCurrentItem() + 1;
            if (next < count || (infinite && count > 1)) {
                pager.setCurrentItem(next % count);
            }
            handler.postDelayed(this, scrollTimeMillis);
        }
    };
    private long scrollTimeMillis = 2000;
    private boolean infinite;
    private IndicatorAnimationType indicatorAnimation;
    private SliderAnimations transformAnimation;

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSliderAdapter(SliderViewAdapter<?> adapter) {
        pager.setAdapter(adapter);
    }

    public void setIndicatorAnimation(IndicatorAnimationType animation) {
        indicatorAnimation = animation;
    }

    public void setSliderTransformAnimation(SliderAnimations animation) {
        transformAnimation = animation;
    }

    public void setScrollTimeInSec(int seconds) {
        scrollTimeMillis = seconds * 1000L;
    }

    public void setInfiniteAdapterEnabled(boolean enabled) {
        infinite = enabled;
    }

    public void startAutoCycle() {
        setAutoCycle(true);
    }

    public void setAutoCycle(boolean autoCycle) {
        handler.removeCallbacks(cycle);
        if (autoCycle) {
            handler.postDelayed(cycle, scrollTimeMillis);
        }
    }
}
