/*
 * Shows seat occupancy per place from a remote service as a list of rows, each with place, used
 * and spare texts. A load is two chained GET requests. Type 0 clears the list, adds its rows and a
 * divider row, then requests type 1. Type 1 rows are appended after the divider, and that response
 * ends the refresh spinner. Pull-to-refresh starts the chain again. Each row is inflated from
 * spare_seat_item_layout and inserted at index mark, with its ViewHolder kept in ls_vh at the same
 * index.
 */
package cn.jalnezo.curriculum;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalnezo.curriculum.Utils.HttpUtil;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class SpareSeatActivity extends AppCompatActivity{
	public static final String URL_SPARE_SEAT = "http://www.campus-tools.example/getCurriculumInfo/getSpareSeat.php";
	public static final int RESPONSE_TYPE_0 = 0;
	public static final int RESPONSE_TYPE_1 = 1;
	TextView tv;
	SwipeRefreshLayout swipeRefreshLayout;
	private View childView;
	private LayoutInflater inflater;
	private LinearLayout myLinearLayout;
	private List<ViewHolder> ls_vh;
	/**
	 * Rows added since the last clear; it is both the insert index in myLinearLayout and the index
	 * of the next holder in ls_vh.
	 */
	private int mark = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spare_seat_layout);
		initView();
	}
	private void initView() {
		tv = findViewById(R.id.time_view);
		swipeRefreshLayout = findViewById(R.id.swipe);
		myLinearLayout = findViewById(R.id.addll);
		ls_vh = new ArrayList<ViewHolder>();
		inflater = LayoutInflater.from(this.getApplicationContext());
		childView = inflater.inflate(R.layout.spare_seat_item_layout, null);
		refresh("0");
		// Shows the spinner for the first load; refresh leaves it running until type 1 finishes or
		// a failure occurs.
		swipeRefreshLayout.setRefreshing(true);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh("0");
			}
		});
	}
	/**
	 * Appends to ls_vh, so the holder lands at index mark only while ls_vh.size() equals mark.
	 */
	private void saveViewInstance(View childView) {
		ViewHolder vh = new ViewHolder();
		vh.setId(mark);
		TextView place = childView.findViewById(R.id.placetext);
		TextView used = childView.findViewById(R.id.usedtext);
		TextView spare = childView.findViewById(R.id.sparetext);
		vh.setPlace(place);
		vh.setUsed(used);
		vh.setSpare(spare);
		ls_vh.add(vh);
	}

	 private void addMyView(String place, String used, String spare){
		 LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT,  3);
			TextView placetextview = new TextView(this);
			TextView usedtextLp = new TextView(this);
			TextView sparetextLp = new TextView(this);
			LinearLayout myLinearLayout = findViewById(R.id.addll);
			LayoutInflater inflater = getLayoutInflater();
			placetextview.setLayoutParams(lp3);
			usedtextLp.setLayoutParams(lp2);
			sparetextLp.setLayoutParams(lp2);
			placetextview.setTextSize(16);
			usedtextLp.setTextSize(16);
			sparetextLp.setTextSize(16);
			placetextview.setWidth(0);
			usedtextLp.setWidth(0);
			sparetextLp.setWidth(0);
			LinearLayout linearLayout = (LinearLayout)inflater.inflate(R.layout.spare_seat_item_layout, null);
			placetextview.setText(place);
			usedtextLp.setText(used);
			sparetextLp.setText(spare);
			linearLayout.addView(placetextview);
			linearLayout.addView(usedtextLp);
			linearLayout.addView(sparetextLp);
			myLinearLayout.addView(linearLayout);
	 }
	private void addView(String place, String used, String spare) {

		childView = inflater.inflate(R.layout.spare_seat_item_layout, null);

		// Inserting at mark keeps rows in arrival order; three rows go to indexes 0, 1 and 2.
		myLinearLayout.addView(childView, mark);//index add view
		saveViewInstance(childView);

		// Reads back the holder saveViewInstance just added, which relies on deleteAllView having
		// reset ls_vh and mark together.
		ViewHolder vh = ls_vh.get(mark);
		vh.getPlace().setText(place);
		vh.getUsed().setText(used);
		vh.getSpare().setText(spare);

		mark++;
	}

	private void refresh(final String type) {
		// The shared client sends a fixed Host header, so it is switched to this service's host
		// before the request.
		HttpUtil.setHost(HttpUtil.HOST_JALNEZO);
		RequestParams params = new RequestParams();
		params.add("type", type);
		HttpUtil.getClient().setURLEncodingEnabled(true);
		HttpUtil.get(URL_SPARE_SEAT, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				if (statusCode == HttpUtil.STATUS_CODE_SUCCESS) {

					String response = null;
					try {
						// Bytes are decoded as GB2312. If that throws, response stays null, Gson
						// returns null for it, and the failure branch below runs.
						response = new String(bytes, "GB2312");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					Gson gson = new Gson();
					SeatResponse json = null;
					try {
						json = gson.fromJson(response, SeatResponse.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					if (json == null) {//空的或非 JSON 的回答按获取失败处理
						onFailure(statusCode, headers, bytes, null);
						return;
					}
					boolean statue = json.getStatue();
					SeatData data = json.getData();
					tv.setText(data.getTime());
					List<PlaceInfo> ls = data.getList();
					// Compares references, not contents. It matches because every caller passes
					// the literal "0", which is one interned string; a "0" built at runtime would
					// be handled as type 1.
					if(type == "0"){
						deleteAllView();
					}
					for (int i = 0; i < ls.size(); i++) {
						PlaceInfo pi = ls.get(i);
						addView(pi.getPlace(), pi.getUsed(), pi.getSpare());

					}
					if(type == "0"){
						// The type 1 request completes later, so the divider added next comes
						// before any type 1 rows, which are then appended below it.
						refresh("1");
						addView("↓---老-区---↓","","");
					}else {
						swipeRefreshLayout.setRefreshing(false);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
				// Also reached for an empty or unparseable body; stopping the spinner lets the
				// user pull again.
				Toast.makeText(getApplicationContext(), "获取失败，请重试！", Toast.LENGTH_SHORT).show();
				swipeRefreshLayout.setRefreshing(false);
			}

		});
	}

	/**
	 * myLinearLayout, ls_vh and mark must be reset together, or addView would read the wrong
	 * holder.
	 */
	private void deleteAllView(){// delete view & set mark = 0
		myLinearLayout.removeAllViews();
		ls_vh.clear();
		mark = 0;
	}

	/**
	 * Kept for each row so its three TextViews can be set without searching the row again; id
	 * records the row's index when it was added.
	 */
	private class ViewHolder implements Serializable {
		private static final long serialVersionUID = 1L;

		public int id;
		public TextView place;
		public TextView used;
		public TextView spare;
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}

		public TextView getPlace() {
			return place;
		}
		public void setPlace(TextView place) {
			this.place = place;
		}

		public TextView getUsed() {
			return used;
		}
		public void setUsed(TextView used) {
			this.used = used;
		}
		public TextView getSpare() {
			return spare;
		}
		public void setSpare(TextView spare) {
			this.spare = spare;
		}


	}
}
