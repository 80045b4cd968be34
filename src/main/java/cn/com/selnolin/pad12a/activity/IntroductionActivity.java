/*
 * Shows a four-item grid built from drawable and string resources and opens the chosen page inside
 * HomeActivityGroup. It pushes that page's view onto the group's idList. The back key is handed to
 * the group, so popping that view returns here.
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

import java.util.ArrayList;
import java.util.HashMap;

public class IntroductionActivity extends Activity{

	GridView gridview;
	View currentView;
	
	final Intent intent = new Intent();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("----introduction page--------");
		initUI();
		
        // initUI must set the layout first, or the grid cannot be found.
        gridview = (GridView) findViewById(R.id.gridView_introudction);
 
        // The order in which entries are added fixes the grid positions 0 to 3 that onItemClick
        // maps to pages.
        ArrayList<HashMap<String, Object>> menuList = new ArrayList<HashMap<String, Object>>();
        {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemImage", R.drawable.btn_introduction_introduction_1);//添加图像资源的ID
            map.put("ItemText", getText(R.string.introduction_space));
            menuList.add(map);
 
            HashMap<String, Object> map2 = new HashMap<String, Object>();
            map2.put("ItemImage", R.drawable.btn_introduction_promotions_1);//添加图像资源的ID
            map2.put("ItemText", getText(R.string.introduction_promotion));
            menuList.add(map2);
            
            HashMap<String, Object> map3 = new HashMap<String, Object>();
            map3.put("ItemImage", R.drawable.btn_introduction_firefighting_1);//添加图像资源的ID
            map3.put("ItemText", getText(R.string.introduction_fire));
            menuList.add(map3);
            
            HashMap<String, Object> map4 = new HashMap<String, Object>();
            map4.put("ItemImage", R.drawable.btn_introduction_help_1);//添加图像资源的ID
            map4.put("ItemText", getText(R.string.introduction_help));
            menuList.add(map4);
        }
        // Each map's "ItemImage" and "ItemText" values are bound to the ItemImage and ItemText
        // views of item_nine by matching array positions.
        IntroductionNineSimpleAdapter saMenuItem = new IntroductionNineSimpleAdapter(this,
            menuList,//数据来源
            R.layout.item_nine,//item_nine的XML实现
 
            //动态数组与ImageItem对应的子项        
            new String[] {"ItemImage","ItemText"}, 
            
            //ImageItem的XML文件里面的一个ImageView,一个TextView的ID
            new int[] {R.id.ItemImage,R.id.ItemText});
        gridview.setAdapter(saMenuItem);
        
     // 添加点击
        gridview.setOnItemClickListener(itemClickListener);
	}
	
    /** 回应点击的grid */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			switch (position) {
			case 0:
				intent.setClass(IntroductionActivity.this, SpaceActivity.class);
				break;
			case 1:
				intent.setClass(IntroductionActivity.this, PromotionActivity.class);
				break;
			case 2:
				intent.setClass(IntroductionActivity.this, FireActivity.class);
				break;
			case 3:
				intent.setClass(IntroductionActivity.this, HelpActivity.class);
				break;
			}
			//通过Intent取得一个Activity
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Every page is started under the id "IntroductionPage". Focus is taken off the grid
			// before the new view replaces this one.
			Window subActivity = HomeActivityGroup.group.getLocalActivityManager().startActivity("IntroductionPage",intent);
			currentView = subActivity.getDecorView();
			gridview.clearFocus();
			HomeActivityGroup.idList.add(currentView);
			HomeActivityGroup.group.setContentView(currentView);	
		}
    };
    
	private void initUI() {
		setContentView(R.layout.introduction_page);
		System.out.println("IntroductionActivity...initUI()...");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The group handles Back by popping idList. Returning true keeps the default handling from
		// finishing this embedded activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println("SingerSongList back()...");
			HomeActivityGroup.group.back();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
