/* Stand-in for the image-slider library (see SliderView): the indicator animations, kept, not drawn. */
package com.smarteist.autoimageslider.IndicatorView.animation.type;

public enum IndicatorAnimationType {
    SLIDE
}
