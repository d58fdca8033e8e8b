/* Stand-in for the image-slider library (see SliderView): the page transform animations, kept, not drawn. */
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
