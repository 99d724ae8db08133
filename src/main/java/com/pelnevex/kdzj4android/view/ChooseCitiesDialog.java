/*
 * Bottom-anchored, full-width dialog for picking a province and, optionally, a city from two
 * lists. Provinces are loaded into their adapter when the dialog is constructed, and the views are
 * built in onCreate. Clicking a province asks ChooseCitiesUtil for the cities at that index. If
 * there are cities they fill the second list; if not, the province itself is reported and the
 * dialog closes. A city click reports the province and city names joined by " - ", together with
 * the chosen item, through OnSelectedCities.
 */
package com.pelnevex.kdzj4android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelnevex.kdzj4android.R;
import com.pelnevex.kdzj4android.adapter.ChooseCitiesAdapter;
import com.pelnevex.kdzj4android.model.ChooseCities;
import com.pelnevex.kdzj4android.util.ChooseCitiesUtil;

import java.util.ArrayList;

public class ChooseCitiesDialog extends Dialog {

	private ListView			provListview;
	private ListView			cityListview;

	private ChooseCitiesAdapter	provAadpter;
	private ChooseCitiesAdapter	cityAdapter;

	private OnSelectedCities	onSelectedCities;

	private Context				context;

	public ChooseCitiesDialog(Context context) {
		this(context, R.style.CancelOrderDialog);
	}

	public ChooseCitiesDialog(Context context , int theme) {
		super(context , theme);
		this.context = context;
		init();
	}

	/**
	 * Runs from the constructor, so the province data is ready before onCreate attaches the
	 * adapter.
	 */
	private void init() {
		provAadpter = new ChooseCitiesAdapter(context);
		provAadpter.appendToBottomList(ChooseCitiesUtil.getProvList(context));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_choose_cities , null);
		setContentView(view);
		// 省份和城市列表
		provListview = (ListView) view.findViewById(R.id.dialog_choose_cities_prov);
		cityListview = (ListView) view.findViewById(R.id.dialog_choose_cities_city);

		provListview.setOnItemClickListener(new ProvListviewOnItemClickListener());
		cityListview.setOnItemClickListener(new CityListViewOnItemClickListener());

		if (provAadpter != null) {
			provListview.setAdapter(provAadpter);
		}

		// 为了让Dialog能够全屏设置
		getWindow().setGravity(Gravity.BOTTOM);
		// The width is set to the display width in pixels; with the bottom gravity above, the
		// dialog spans the screen like a sheet.
		WindowManager m = getWindow().getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高度
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth(); // 宽度设置为屏幕的1.0
		getWindow().setAttributes(p); // 设置生效

		getWindow().setWindowAnimations(R.style.AnimationUpDown);
	}

	public void setOnSelectedCities(OnSelectedCities onSelectedCities) {
		this.onSelectedCities = onSelectedCities;
	}

	public interface OnSelectedCities {
		public void onChoose(String cities , ChooseCities chooseCities);
	}

	private class ProvListviewOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapter , View view , int position , long id) {
			// Cities are fetched by the clicked row's index, so the province list order must match
			// the order ChooseCitiesUtil indexes by. Each province click builds a fresh adapter
			// that replaces the previous city list.
			ArrayList<ChooseCities> cities = ChooseCitiesUtil.getCityList(position);
			if (cities != null && cities.size() > 0) {
				cityAdapter = new ChooseCitiesAdapter(context);
				cityAdapter.appendToBottomList(cities);
				cityListview.setAdapter(cityAdapter);
			} else {
				ChooseCities prov = (ChooseCities) adapter.getItemAtPosition(position);
				if (onSelectedCities != null) {
					// Here the listener runs before dismiss, while the city listener dismisses
					// first and reports afterwards.
					onSelectedCities.onChoose(prov.getName(), prov);
				}
				dismiss();
			}
		}

	}

	private class CityListViewOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapter , View view , int position , long id) {
			ChooseCities city = (ChooseCities) adapter.getItemAtPosition(position);
			// The province comes from the province list's checked position, not from the row
			// clicked earlier. For province A and city B the label is "A - B" and the city item is
			// passed. A null city falls back to reporting the province alone.
			ChooseCities prov = provAadpter.getItem(provListview.getCheckedItemPosition());
			dismiss();
			if (city != null) {
				if (onSelectedCities != null) {
					onSelectedCities.onChoose(prov.getName() + " - " + city.getName(), city);
				}
			} else if (onSelectedCities != null) {
				onSelectedCities.onChoose(prov.getName(), prov);
			}

		}

	}

}
