/*
 * Lists image files from the photo folder into a shared static list and binds a grid to it through
 * an anonymous adapter. A tap hands the cell's index to the pager screen as the "pos" extra.
 * loadImagePaths clears and refills the list on create, and again whenever the pager returns
 * RESULT_OK for request code 1; it then tells the adapter to redraw.
 */
package app.calroren.republicdayphotoframe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * "My work": the images saved in MainOptionChoiceActivity.photoDirectory, newest first, in a grid.
 * A tap opens ShareFromPagerActivity on that image; a delete there reloads the list.
 */
public class DisplayYourWorkActivity extends Activity {

    /** The paths in the order shown; ShareFromPagerActivity pages through the same list. */
    public static List<String> imagePaths = new ArrayList<>();

    private GridView grid;
    /**
     * The adapter reads imagePaths directly on each call, so a refill followed by
     * notifyDataSetChanged is all the grid needs to show new contents.
     */
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public Object getItem(int position) {
            return imagePaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as is; only its size, crop and bitmap are set again below.
            ImageView cell = convertView == null ? new ImageView(DisplayYourWorkActivity.this) : (ImageView) convertView;
            cell.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 240));
            cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at one eighth of each side, so a 4000×3000 photo becomes a 500×375 bitmap,
            // 1/64 of the pixels.
            options.inSampleSize = 8;
            cell.setImageBitmap(BitmapFactory.decodeFile(imagePaths.get(position), options));
            return cell;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_your_work);
        grid = (GridView) findViewById(R.id.gridView);
        loadImagePaths();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DisplayYourWorkActivity.this, ShareFromPagerActivity.class);
                // The index points into imagePaths, the same list the pager pages through, so both
                // must hold the same order.
                intent.putExtra("pos", position);
                startActivityForResult(intent, 1);
            }
        });
    }

    void loadImagePaths() {
        imagePaths.clear();
        // A null photoDirectory and a null result from listFiles (for example, when it is not a
        // directory) both leave the list empty.
        File[] files = MainOptionChoiceActivity.photoDirectory == null ? null : MainOptionChoiceActivity.photoDirectory.listFiles();
        if (files != null) {
            // Files compare by pathname, so reverse order puts "b.jpg" before "a.jpg".
            Arrays.sort(files, Collections.reverseOrder());
            for (File file : files) {
                // Lower-casing lets ".JPG" and ".PNG" match too; directories and other extensions
                // are skipped.
                String name = file.getName().toLowerCase();
                if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                    imagePaths.add(file.getAbsolutePath());
                }
            }
        }
        // During onCreate this runs before setAdapter, so the notify reaches no grid until the
        // adapter is attached.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or other result leaves the list as it was.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            loadImagePaths();
        }
    }
}
