/*
 * Shows a three-entry grid (month, season, year) and, on a tap, opens a song list inside the host
 * activity group. onCreate loads the layout through initUI and fills a list of image and text maps
 * for NewSongNineSimpleAdapter. It also attaches a click listener that writes a selectSong value
 * into the shared intent field. The listener then starts SongListActivity through
 * HomeActivityGroup.group's local activity manager, pushes the resulting decor view onto
 * HomeActivityGroup.idList and makes that view the group's content. Back presses go to
 * HomeActivityGroup.group.back().
 */
package cn.com.selnolin.pad12a.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.com.selnolin.pad12a.R;
import cn.com.selnolin.pad12a.value.GreatValue;

import java.util.ArrayList;
import java.util.HashMap;

public class NewSongActivity extends Activity {
	/**
	 * One intent is reused for every tap, so a position outside 0 to 2 keeps whatever selectSong
	 * value an earlier tap left on it.
	 */
	final Intent intent= new Intent();
	GridView gridview;
	View currentView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("----NewSongActivity--------");
		//设置布局文件
        initUI();
		
		//创建OnItemClickListener对象
	   	android.widget.AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
		{
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	// Positions follow the order items are added to menuList below: 0 month, 1 season,
            	// 2 year.
            	switch (position) {
				case 0:
					intent.putExtra("selectSong", GreatValue.NEWSONG_MONTH);
					break;
				case 1:
					intent.putExtra("selectSong", GreatValue.NEWSONG_SEASON);
					break;
				case 2:
					intent.putExtra("selectSong", GreatValue.NEWSONG_YEAR);
					break;
				default:
					break;
				}
            	
            	intent.setClass(NewSongActivity.this, SongListActivity.class);
            	// With FLAG_ACTIVITY_CLEAR_TOP the local activity manager restarts the activity
            	// already held under the same id, so SongListActivity sees the selectSong extra
            	// from this tap.
            	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	        // The fixed id newSongList means every tap targets the same slot in the group's
    	        // activity manager.
    	        Window subActivity = HomeActivityGroup.group.getLocalActivityManager().startActivity("newSongList",
    	                intent);
    	        currentView = subActivity.getDecorView();
    	        // Drops focus from the grid so it does not keep focus once the list view replaces
    	        // it.
    	        gridview.clearFocus();
    	      //add view to List
                HomeActivityGroup.idList.add(currentView);
                //show view in HomeActivityGroup
                HomeActivityGroup.group.setContentView(currentView);
			}
		};
		
                ArrayList<HashMap<String, Object>> menuList = new ArrayList<HashMap<String,Object>>();
		//添加项并设置项的属性值
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The keys ItemImage and ItemText must match the from-array passed to the adapter. The
		// image is stored as a drawable resource id and the text as the resolved string.
		map.put("ItemImage", R.drawable.btn_newsong_month);
		map.put("ItemText", getText(R.string.newsong_month));
		menuList.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.btn_newsong_season);
		map.put("ItemText", getText(R.string.newsong_season));
		menuList.add(map);
		
		map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.btn_newsong_year);
		map.put("ItemText", getText(R.string.newsong_year));
		menuList.add(map);
		
		//创建适配器SimpleAdapter对象
		NewSongNineSimpleAdapter saMenuItem = new NewSongNineSimpleAdapter(this, menuList, R.layout.item_nine, 
                    new String[] {"ItemImage", "ItemText"}, new int[]{R.id.ItemImage, R.id.ItemText});
		
		//为GridView设置适配器
		gridview.setAdapter(saMenuItem);
		
                gridview.setOnItemClickListener(itemClickListener);
	}
	
    /**
     * Must run before the grid is used, because gridview stays null until the layout is set and
     * looked up here.
     */
    private void initUI(){
    	setContentView(R.layout.newsong_page);
    	gridview = (GridView) findViewById(R.id.gridView_newsong);
    	System.out.println("NewSongActivity...initUI()...");
    }
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled by the activity group and consumed here, so this embedded activity is
		// not finished by the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			System.out.println("SingerSongList back()...");
			HomeActivityGroup.group.back();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

}
