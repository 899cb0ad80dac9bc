/*
 * Shows one preview cell per font asset path for a widget backed by an adapter. getCount reports
 * the length of the path array. When getView is called without a recycled view, it loads the
 * typeface from the asset at that index and returns a fixed-size TextView showing white sample
 * text on black.
 */
package app.calroren.republicdayphotoframe;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class FontAdapter extends BaseAdapter {
	
	Context context;
	public Typeface typeface; 
	public static String[] fontNames;
	public TextView previewView;
	
	public FontAdapter(Context context,String[] style) {
		this.context=context;
		// fontNames is static, so each construction replaces the paths seen by every FontAdapter
		// instance.
		fontNames=style;
	}

	@Override
	public final int getCount() {
		return fontNames.length;
	}

	@Override
	public final View getView(int pos, View arg1, ViewGroup arg2) {
		previewView = new TextView(context);
		
		if (arg1 == null) {
			//Create typeface from path
	        typeface = Typeface.createFromAsset(context.getAssets(), fontNames[pos]);
			
	        //Show a sample text in the font's typeface
	        previewView.setTypeface(typeface);
	        
	        // The sample appends the index, so position 3 shows "Aa3" in that font.
	        previewView.setText("Aa"+pos);
	        previewView.setPadding(6, 6, 6, 6);
	        previewView.setTextColor(Color.WHITE);
	        previewView.setBackgroundColor(Color.BLACK);
	        previewView.setGravity(Gravity.CENTER);
	        previewView.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
	        previewView.setSingleLine(); 
	        // Width and height are in pixels, while the text size above is in sp.
	        previewView.setWidth(250); 
	        previewView.setHeight(150);
	        return previewView;
		}
		return null;
	}

	@Override
	public final Object getItem(int pos) {
		return null;
	}

	@Override
	public final long getItemId(int pos) {
		return 0;
	}

}
