/*
 * Creates one full-size ImageView per path on demand and adds it to the pager's container. The
 * view itself is returned as the page key, so isViewFromObject is an identity check and
 * destroyItem removes that same view. The list is stored by reference, so getCount reads its
 * current size.
 */
package app.calroren.republicdayphotoframe;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.List;

/**
 * One ImageView page for each image path.
 */
public class PhotoPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<String> imagePaths;

    public PhotoPagerAdapter(Context context, List<String> imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView page = new ImageView(context);
        page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Decodes the whole file from a file URI, unlike the grid's 1/8 thumbnails.
        page.setImageURI(Uri.fromFile(new File(imagePaths.get(position))));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
