/*
 * Shows one scan record as rows of label and value, built from a title list and a matching value
 * column passed in the launching Intent. onCreate reads and checks both extras before binding the
 * row adapter, so a missing or mismatched pair ends the screen with an exception. When a column
 * titled "照片路径" holds a non-empty value, its comma-separated paths are decoded into bitmaps for a
 * photo grid, and tapping a photo hands its file to an external image viewer. Rows titled "上一站" or
 * "下一站" also show a site name looked up from the stored value.
 */
package com.selderix.yundainside.activity.query;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selderix.yundainside.R;
import com.selderix.yundainside.activity.BaseActivity;
import com.selderix.yundainside.bll.CompListBLL;
import com.selderix.yundainside.model.CommonBindColumn;
import com.selderix.yundainside.model.db.CompyDBModel;
import com.selderix.yundainside.view.TitlesListView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 扫描记录详情Activity<br>
 * 使用注意事项：<br>
 * 1.请使用静态方法：{@link #launch(Context, List, TitlesListView.BindColumn)}启动页面<br>
 * 
 */
@ContentView(R.layout.activity_querydetail)
public class QueryDetailActivity extends BaseActivity implements View.OnClickListener {
	//////////////////////////////////////////////const////////////////////////////////////////////
	/**
	 * List<com.selderix.yundainside.view.TitlesListView.Title>
	 */
	public static final String Extra_Titles = "Extra_Titles";
	/**
	 * CommonBindColumn
	 */
	public static final String Extra_Values = "Extra_Values";
	//////////////////////////////////////////////members///////////////////////////////////////////
	@ViewInject(R.id.btnBack)
	private Button btnBack;
	@ViewInject(R.id.lv)
	private ListView lv;
	@ViewInject(R.id.gvPhoto)
	private GridView gvPhoto;

	private List<TitlesListView.Title> titles;
	private CommonBindColumn values;
	
	/**
	 * Photo captions are taken by a path's position in the split string, so getData's split limit
	 * of four keeps iconName[i] in range.
	 */
	private String[] iconName = { "长", "宽", "高", "体积" };

	//////////////////////////////////////////////override///////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras must be read before the adapter is set, because QueryDetailAdapter reads titles
		// and values on every getView.
		getParamsForActivity();
		setTitle("韵达快运-扫描记录详细信息");
		
		lv.setAdapter(new QueryDetailAdapter());
	}

	@Override
	@OnClick(R.id.btnBack)
	public void onClick(View v) {
		if (v == btnBack) {
			finish();
		}
	}

	//////////////////////////////////////////////methods///////////////////////
	@SuppressWarnings("unchecked")
	private void getParamsForActivity() {
		titles = (List<TitlesListView.Title>) getIntent().getSerializableExtra(Extra_Titles);
		values = (CommonBindColumn) getIntent().getSerializableExtra(Extra_Values);
		if (titles == null || values == null) {
			throw new IllegalArgumentException("titles和values不能为空");
		}
		// The counts must match because the adapter calls values.getAtIndex(position) for every
		// title position.
		if (titles.size() != values.getCount()) {
			throw new IllegalArgumentException("titles和values的总数应该一样多，一一对应");
		}
		// Only the first photo-path column with a non-empty value is used: the break below runs
		// even if none of its files decode.
		for(int i=0;i<titles.size();i++){
			if(titles.get(i).getName().equals("照片路径")){
				if(!TextUtils.isEmpty(values.getAtIndex(i))){
					List<Map<String,Object>> data = getData(values.getAtIndex(i));
					if(data!=null&&data.size()>0){
						gvPhoto.setVisibility(View.VISIBLE);
						String[] from = {"image","name"};
						SimpleAdapter simpleAdapter = new SimpleAdapter(this, data, R.layout.photo_item, from, new int[]{R.id.iv_photo,R.id.tv});
						gvPhoto.setAdapter(simpleAdapter);
						// SimpleAdapter's own binding does not take a Bitmap, so this binder sets
						// it on the ImageView; returning false leaves the name TextView to the
						// default text binding.
						simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
							@Override
							public boolean setViewValue(View view, Object data,
									String textRepresentation) {
								if((view instanceof ImageView)&&(data instanceof Bitmap)){  
		                        	ImageView iv = (ImageView)view;  
		                        	Bitmap bm =(Bitmap)data;  
		                        	iv.setImageBitmap(bm);  
		                        	return true;  
		                        }return false;  
								}
						});
					}
					break;
				}
			}
		}
		// Registered even when no photo column was found, in which case the grid has no items to
		// tap.
		gvPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					// Each grid item holds its own path from getData. A failed lookup or a
					// failed start of the viewer is swallowed, so a tap then does nothing.
					String filePathString = (String) ((Map<?, ?>) parent.getItemAtPosition(position)).get("path");
					seePicture(filePathString);
				} catch (Exception e) {
				}
			}});
	}
	
	public void seePicture(String filePathString){
		if(!TextUtils.isEmpty(filePathString)){
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			File file = new File(filePathString);
			Uri uri = Uri.fromFile(file);
			intent.setDataAndType(uri, "image/*");
			startActivity(intent);
		}
	}
	
	/**
	 * The value is used as a company id; when nothing matches, an empty string comes back, so the
	 * row shows the value followed by an empty line.
	 */
	private String translateToSiteName(String value){
		CompListBLL bll = new CompListBLL();
		CompyDBModel m = bll.findCompanyById(value);
		if(m!=null){
			return m.getSiteName();
		}else{
			return "";
		}
	}
	
	String[] pathList;
	public List<Map<String, Object>> getData(String value){//value 代表照片路径
        // A limit of 4 gives at most four parts, and any extra commas stay in the fourth part;
        // "p1,p2" gives two parts.
        String[] path = value.split(",",4);
        pathList = path;
        List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();
        for(int i=0;i<path.length;i++){
        	Map<String,Object> tempMap = new HashMap<String, Object>();
        	Bitmap bitmap = BitmapFactory.decodeFile(path[i]);
        	// Files that fail to decode are dropped, but captions keep the original index: if "p1"
        	// fails and "p2" decodes, the single photo is captioned "宽".
        	if(bitmap!=null){
        		tempMap.put("image", bitmap);
        		tempMap.put("path", path[i]);
            	tempMap.put("name", iconName[i]);
            	data.add(tempMap);
        	}
        }
        return data;
    }

	//////////////////////////////////////////////extra method///////////////////////////////////////
	/**
	 * 启动QueryDetailActivity
	 * 
	 * @param context
	 * @param titles
	 * @param values
	 */
	public static void launch(Context context, List<TitlesListView.Title> titles, TitlesListView.BindColumn values) {
		// The value column must really be a CommonBindColumn, since getParamsForActivity casts it
		// back to that type, and both arguments must be Serializable or these casts throw.
		Intent intent = new Intent(context, QueryDetailActivity.class);
		intent.putExtra(Extra_Titles, (Serializable) titles);
		intent.putExtra(Extra_Values, (Serializable) values);
		context.startActivity(intent);
	}

	//////////////////////////////////////////////inner class///////////////////////////////////////////
	private class QueryDetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows are inflated once and keep their ViewHolder in the tag, so recycled rows
			// skip the findViewById lookups.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.adapter_querydetail, parent, false);
				convertView.setTag(new ViewHolder(convertView));
			}
			ViewHolder vh = (ViewHolder) convertView.getTag();

			String tempTitle = titles.get(position).getName();
			vh.tvLabel.setText(tempTitle);
			// Station rows show the stored code, a line break, then the site name from
			// translateToSiteName.
			if (tempTitle.equals("上一站") || tempTitle.equals("下一站")) {
				String value = values.getAtIndex(position);
				vh.tvValue.setText(value + "\n" + translateToSiteName(value));
			} else {
				vh.tvValue.setText(values.getAtIndex(position));
			}

			return convertView;
		}

		private class ViewHolder {
			private TextView tvLabel;
			private TextView tvValue;

			private ViewHolder(View root) {
				tvLabel = (TextView) root.findViewById(R.id.tvLabel);
				tvValue = (TextView) root.findViewById(R.id.tvValue);
			}
		}

	}
}
