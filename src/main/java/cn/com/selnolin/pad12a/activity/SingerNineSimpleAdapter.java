/*
 * Supplies the cells of a fixed eight-entry singer-category grid. getView inflates each cell from
 * item_nine and, by position 0 to 7, sets a button image, a label and a click handler. The handler
 * opens SingerListActivity inside HomeActivityGroup's local activity manager, putting the matching
 * GreatValue category in the "selectedRegion" extra. The data list and from/to keys given to the
 * constructor are not read by getView. They feed only the drop-down path, where
 * createViewFromResource and bindView copy map values into child views by id, in the manner of
 * SimpleAdapter's own binding.
 */
package cn.com.selnolin.pad12a.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Checkable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.com.selnolin.pad12a.R;
import cn.com.selnolin.pad12a.value.GreatValue;

import java.util.List;
import java.util.Map;

public class SingerNineSimpleAdapter extends SimpleAdapter {

	/**
	 * SimpleAdapter keeps its copies of the constructor arguments private, so bindView reads these
	 * fields instead.
	 */
	private List<? extends Map<String, ?>> mData;

	private int mResource;

	private int mDropDownResource;

	private LayoutInflater mInflater;

	private String[] mFrom;

	private int[] mTo;
	View currentView;
	private Context mContext;
	/**
	 * Root of the most recently inflated cell, reassigned only when getView has no view to reuse.
	 */
	private ViewGroup gridView;

	private ViewBinder mViewBinder;
	
	public SingerNineSimpleAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
		mTo = to;
		mFrom = from;
		mData = data;
		// Drop-down rows use the same layout as the normal item resource.
		mDropDownResource = resource;
		mResource = resource;
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new cell always comes from item_nine, not mResource; a reused cell keeps its
		// ViewHolder tag, but its children are looked up again below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView =  mInflater.inflate(R.layout.item_nine, null);
			gridView = (ViewGroup) convertView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageButton ib = (ImageButton)convertView.findViewById(R.id.ItemImage);
		TextView tv = (TextView)convertView.findViewById(R.id.ItemText);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// position is captured from the enclosing call, so each button keeps its own
				// cell's category; a position outside 0-7 starts the list with no selectedRegion
				// extra.
				switch(position){
				case 0:
					intent.putExtra("selectedRegion", GreatValue.SINGER_CHINESE_MAN);
					break;
				case 1:
					intent.putExtra("selectedRegion", GreatValue.SINGER_CHINESE_WOMAN);
					break;
				case 2:
					intent.putExtra("selectedRegion", GreatValue.SINGER_CHINESE_GROUP);
					break;
				case 3:
					intent.putExtra("selectedRegion", GreatValue.SINGER_JPKOR);
					break;
				case 4:
					intent.putExtra("selectedRegion", GreatValue.SINGER_EUROPE);
					break;
				case 5:
					intent.putExtra("selectedRegion", GreatValue.SINGER_FOREIGN);
					break;
				case 6:
					intent.putExtra("selectedRegion", GreatValue.SINGER_HOT);
					break;
				case 7:
					intent.putExtra("selectedRegion", GreatValue.SINGER_ALL);
					break;
				}
				intent.setClass(mContext, SingerListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		Window subActivity = HomeActivityGroup.group.getLocalActivityManager().startActivity("singerList", intent);
				currentView = subActivity.getDecorView();
				gridView.clearFocus();
				// The new decor view is added to HomeActivityGroup.idList before it becomes the
				// group's content.
				HomeActivityGroup.idList.add(currentView);
				HomeActivityGroup.group.setContentView(currentView);
			}
			
		};
		ib.setOnClickListener(listener);
		// Any position outside 0-7 keeps the inflated defaults, or whatever a reused cell last
		// showed.
		if (position == 0) {
			ib.setImageResource(R.drawable.btn_singer_chinese_man);
			tv.setText(R.string.singer_chinese_man);
		}
		if (position == 1) {
			ib.setImageResource(R.drawable.btn_singer_chinese_woman);
			tv.setText(R.string.singer_chinese_woman);
		}
		if (position == 2) {
			ib.setImageResource(R.drawable.btn_singer_chinese_group);
			tv.setText(R.string.singer_chinese_group);
		}
		if (position == 3) {
			ib.setImageResource(R.drawable.btn_singer_jpkor);
			tv.setText(R.string.singer_jpkor);
		}
		if (position == 4) {
			ib.setImageResource(R.drawable.btn_singer_europe);
			tv.setText(R.string.singer_europe);
		}
		if (position == 5) {
			ib.setImageResource(R.drawable.btn_singer_foreign);
			tv.setText(R.string.singer_foreign);
		}
		if (position == 6) {
			ib.setImageResource(R.drawable.btn_singer_hot);
			tv.setText(R.string.singer_hot);
		}
		if (position == 7) {
			ib.setImageResource(R.drawable.btn_singer_all);
			tv.setText(R.string.singer_all);
		}
		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent,
				mDropDownResource);
	}

	private View createViewFromResource(int position, View convertView,
			ViewGroup parent, int resource) {
		View v;
		// attachToRoot false applies the parent's layout params without adding the view to it.
		if (convertView == null) {
			v = mInflater.inflate(resource, parent, false);
		} else {
			v = convertView;
		}
		bindView(position, v);
		return v;
	}

	private void bindView(int position, View view) {
		// A null map leaves the view unbound; an index past the list end throws from mData.get.
		final Map dataSet = mData.get(position);
		if (dataSet == null) {
			return;
		}
		final ViewBinder binder = mViewBinder;
		final String[] from = mFrom;
		final int[] to = mTo;
		// from and to pair by index, so a from array shorter than to throws
		// ArrayIndexOutOfBoundsException.
		final int count = to.length;

		for (int i = 0; i < count; i++) {
			final View v = view.findViewById(to[i]);
			if (v != null) {
				final Object data = dataSet.get(from[i]);
				String text = data == null ? "" : data.toString();
				if (text == null) {
					text = "";
				}

				boolean bound = false;
				if (binder != null) {
					// A binder that returns true takes over this view, and the type-based defaults
					// below are skipped.
					bound = binder.setViewValue(v, data, text);
				}

				if (!bound) {
					// Checkable is tested before TextView because checkable widgets such as
					// CheckBox are also TextViews. Non-Boolean data falls back to text.
					if (v instanceof Checkable) {
						if (data instanceof Boolean) {
							((Checkable) v).setChecked((Boolean) data);
						} else if (v instanceof TextView) {
							setViewText((TextView) v, text);
						} else {
							throw new IllegalStateException(v.getClass()
									.getName()
									+ " should be bound to a Boolean, not a "
									+ (data == null ? "<unknown type>" : data
											.getClass()));
						}
					} else if (v instanceof TextView) {
						setViewText((TextView) v, text);
					} else if (v instanceof ImageView) {
						// An Integer is used as a drawable resource id, and a Bitmap goes to the
						// overload below. Anything else passes its string form to SimpleAdapter's
						// string setter.
						if (data instanceof Integer) {
							setViewImage((ImageView) v, (Integer) data);
						} else if (data instanceof Bitmap) {
							setViewImage((ImageView) v, (Bitmap) data);
						} else {
							setViewImage((ImageView) v, text);
						}
					} else {
						throw new IllegalStateException(v.getClass().getName()
								+ " is not a view that can be bounds by this SimpleAdapter");
					}
				}
			}
		}
	}

	public void setViewImage(ImageView v, Bitmap bitmap) {
	    v.setImageBitmap(bitmap);
	}
	
	public final class ViewHolder {  
        public ImageView singerImage;  
        public TextView singerName;  
        public TextView singerCategory;
    }  
}
