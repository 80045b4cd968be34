/*
 * Supplies the eight tiles of a top-song category grid. getView inflates item_nine for each cell,
 * picks the icon and label by position, and wires the image button to start SongListActivity
 * inside HomeActivityGroup's local activity manager with a "selectSong" extra for that category.
 * Positions outside 0–7 get no icon, label or extra. Drop-down views take a separate path through
 * createViewFromResource and bindView, which bind map values to views by the from/to arrays.
 * gridView and currentView are shared across calls: gridView holds the most recently inflated
 * cell, and each click overwrites currentView before adding it to HomeActivityGroup.idList.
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

public class TopSongNineSimpleAdapter extends SimpleAdapter {

	/**
	 * Copies of the constructor arguments, kept here so that bindView can read them.
	 */
	private List<? extends Map<String, ?>> mData;
	private int mResource;
	/**
	 * Holds the same id as mResource, because the constructor sets both from resource; only
	 * getDropDownView inflates it.
	 */
	private int mDropDownResource;
	private LayoutInflater mInflater;

	private String[] mFrom;

	private int[] mTo;

	private SimpleAdapter.ViewBinder mViewBinder;

	private ViewGroup gridView;

	private Context mContext;


	public TopSongNineSimpleAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);

		this.mTo = to;
		this.mFrom = from;

		this.mData = data;
		// getView never reads resource and always inflates R.layout.item_nine, so resource affects
		// only drop-down views.
		this.mDropDownResource = resource;
		this.mResource = resource;
		this.mContext = context;
		// The inflater is fetched once and reused for every view.
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A recycled cell already carries its holder as a tag. A new cell is inflated with a null
		// parent, so the layout params on the item_nine root are not applied.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_nine, null);
			gridView = (ViewGroup) convertView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// These views are looked up on every call, whether the cell is new or recycled, rather
		// than read from the holder.
		ImageButton itemImage = (ImageButton) convertView
				.findViewById(R.id.ItemImage);
		TextView itemText = (TextView) convertView
				.findViewById(R.id.ItemText);

		// Each call builds a new listener that captures this position; for example, tapping the
		// tile at position 3 sends TOPSONG_ENGLISH.
		View.OnClickListener itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// For a position outside 0–7 the intent is still sent, but with no "selectSong"
				// extra.
				switch (position) {
				case 0:
					intent.putExtra("selectSong", GreatValue.TOPSONG_CHINESE);
					break;
				case 1:
					intent.putExtra("selectSong", GreatValue.TOPSONG_CANTONESE);
					break;
				case 2:
					intent.putExtra("selectSong", GreatValue.TOPSONG_MINNAN);
					break;
				case 3:
					intent.putExtra("selectSong", GreatValue.TOPSONG_ENGLISH);
					break;
				case 4:
					intent.putExtra("selectSong", GreatValue.TOPSONG_JAPAN);
					break;
				case 5:
					intent.putExtra("selectSong", GreatValue.TOPSONG_KOR);
					break;
				case 6:
					intent.putExtra("selectSong", GreatValue.TOPSONG_OTHER);
					break;
				case 7:
					intent.putExtra("selectSong", GreatValue.TOPSONG_ALL);
					break;
				}

				intent.setClass(mContext, SongListActivity.class);
				// Because the id "TopSongList" is reused with CLEAR_TOP, the local activity
				// manager replaces any earlier list activity under that id instead of delivering
				// the intent to it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// HomeActivityGroup.group must be set before any tile is tapped.
				Window subActivity = HomeActivityGroup.group
						.getLocalActivityManager().startActivity(
								"TopSongList", intent);

				currentView = subActivity.getDecorView();
				gridView.clearFocus();

				// The new decor view is recorded in idList before it becomes the group's content.
				HomeActivityGroup.idList.add(currentView);

				HomeActivityGroup.group.setContentView(currentView);

			}
		};

		itemImage.setOnClickListener(itemClickListener);

		// The icon and label are chosen by position; for example, position 5 gets btn_topsong_kor
		// and topsong_korea.
		if (position == 0) {
			itemImage.setImageResource(R.drawable.btn_topsong_chinese);

			itemText.setText(R.string.topsong_chinese);
		}

		if (position == 1) {
			itemImage.setImageResource(R.drawable.btn_topsong_cantonese);

			itemText.setText(R.string.topsong_cantonese);
		}

		if (position == 2) {
			itemImage.setImageResource(R.drawable.btn_topsong_minnan);

			itemText.setText(R.string.topsong_minnan);
		}

		if (position == 3) {
			itemImage.setImageResource(R.drawable.btn_topsong_english);

			itemText.setText(R.string.topsong_english);
		}

		if (position == 4) {
			itemImage.setImageResource(R.drawable.btn_topsong_japan);

			itemText.setText(R.string.topsong_japan);
		}

		if (position == 5) {
			itemImage.setImageResource(R.drawable.btn_topsong_kor);

			itemText.setText(R.string.topsong_korea);
		}

		if (position == 6) {
			itemImage.setImageResource(R.drawable.btn_topsong_other);

			itemText.setText(R.string.topsong_other);
		}

		if (position == 7) {
			itemImage.setImageResource(R.drawable.btn_topsong_all);

			itemText.setText(R.string.topsong_all);
		}
		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Unlike getView, drop-down rows are bound from the data maps.
		return createViewFromResource(position, convertView, parent,
				mDropDownResource);
	}

	private View createViewFromResource(int position, View convertView,
			ViewGroup parent, int resource) {
		View view;

		if (convertView == null) {
			// attachToRoot is false, so the parent's layout params are applied but the view is not
			// added to the parent.
			view = mInflater.inflate(resource, parent, false);
		} else {
			view = convertView;
		}
		bindView(position, view);
		return view;
	}

	private void bindView(int position, View view) {
		// position must be a valid index into mData; a null map leaves the view unbound.
		final Map dataSet = mData.get(position);
		if (dataSet == null) {
			return;
		}

		final ViewBinder binder = mViewBinder;
		final String[] from = mFrom;
		final int[] to = mTo;
		final int count = to.length;

		for (int i = 0; i < count; i++) {
			final View v = view.findViewById(to[i]);
			if (v != null) {
				final Object data = dataSet.get(from[i]);
				// A null value is bound as empty text.
				String text = data == null ? "" : data.toString();
				if (text == null) {
					text = "";
				}

				boolean bound = false;
				// When a binder returns true, it has handled the view and the default binding
				// below is skipped.
				if (binder != null) {
					bound = binder.setViewValue(v, data, text);

				}

				if (!bound) {
					// A Checkable view is set checked only from a Boolean. A Checkable that is
					// also a TextView gets the text, and any other Checkable throws.
					if (v instanceof Checkable) {
						if (data instanceof Boolean) {
							((Checkable) v).setChecked((Boolean) data);
						} else if (v instanceof TextView) {
							setViewText((TextView) v, text);
						} else {
							throw new IllegalStateException(v.getClass().getName()
									+ " should be bound to a Boolean, not a "
									+ (data == null ? "<unknown type>" : data.getClass()));
						}
					} else if (v instanceof TextView) {
						setViewText((TextView) v, text);
					} else if (v instanceof ImageView) {
						// An Integer is used as a resource id and a Bitmap is shown directly.
						// Anything else goes as text to SimpleAdapter's String overload, which
						// reads it as a resource id or a URI.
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

	/**
	 * Overload that lets bindView show Bitmap values, which SimpleAdapter's own setViewImage
	 * overloads do not take.
	 */
	public void setViewImage(ImageView v, Bitmap bitmap) {
		v.setImageBitmap(bitmap);
	}

	public final class ViewHolder {
		public ImageView singerImage;
		public TextView singerName;
		public TextView singerCategory;
	}

	/**
	 * Decor view of the list activity started by the latest click.
	 */
	View currentView;
}
