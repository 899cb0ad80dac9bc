package app.calroren.republicdayphotoframe;

/**
 * Attribute arrays read with obtainStyledAttributes.
 */
public final class Styleables {

    public static final class GalleryStyleable {
        /** The frame gallery's item background. */
        public static final int[] Gallery1 = {android.R.attr.galleryItemBackground};
    }
}
