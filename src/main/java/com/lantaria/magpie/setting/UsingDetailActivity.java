/*
 * Shows a user's usage records for a chosen period, with a fixed header list above a record list
 * and a popup menu under the interval row that offers four periods. Picking a period clears the
 * shown rows, works out a start date from today, opens a progress dialog and starts a background
 * thread that queries libMagpie from that date until now. The thread turns the reply into
 * TimeUsingDetail rows and sends them to the handler as a message, so list and the adapter are
 * touched only on the UI thread, where the dialog is closed and the rows are shown. The dialog is
 * created lazily for a request and dropped when it closes or the activity is destroyed.
 */
package com.lantaria.magpie.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaria.magpie.MgPreference;
import com.lantaria.magpie.R;
import com.lantaria.magpie.dialog.DialogProgressExtendStyle;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.module.ResponseListUseOdvllLog;
import com.lantaria.magpie.module.UseOdvllLog;
import com.lantaria.magpie.module.libMagpie;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class UsingDetailActivity extends Activity{
	ListView lv = null;
	UsingDetailAdapter usingdetailadapter = null;
	UsingDetailAdapter time_using_adapter_title = null;
	/**
	 * Formats endDate and parses record start and end times on the query thread, so record times
	 * must match this pattern.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public DialogProgressExtendStyle dialogNoButtonRecord = null; 
	/**
	 * Rows of the record list; the adapter built in the handler wraps this same list, so it is
	 * cleared and filled in place rather than replaced.
	 */
	List<TimeUsingDetail> list = new ArrayList<TimeUsingDetail>();
	ListView lvt = null;
	private ImageView back_bt = null;
	private ImageView dropdown_button = null;
	private PopupWindow popView;
	private TextView query_interval = null;
	private LinearLayout llayout = null;
	/**
	 * Entry i is both the popup label at position i and the period chosen in the item click
	 * handler: 0 week, 1 month, 2 half year, 3 year.
	 */
	private String[] time_interval_name = new String[4];
	private MyAdapter dropDownAdapter;
	private int width, height;
    /**
     * Message codes for handler; the query thread sends NOTHITNG_RECORD or RESPONSE_SUCCESS.
     */
    private final int NOTHITNG_RECORD = 1;
    private final int SERVER_ERROR = 2;
    private final int RESPONSE_SUCCESS = 3;
    // resources are not available before onCreate, so this is set there
    private String time_unit;
    /**
     * Holds only the most recently started query thread.
     */
    Thread getRecordDataThread = null;
    private final String TAG = "UsingDetailActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usingdetail);
        time_unit = getResources().getString(R.string.name_minutes);
        time_interval_name[0] = getResources().getString(R.string.lastweek);
        time_interval_name[1] = getResources().getString(R.string.lastmonth);
        time_interval_name[2] = getResources().getString(R.string.lasthalfyear);
        time_interval_name[3] = getResources().getString(R.string.lastyear);
        query_interval = (TextView) findViewById(R.id.query_interval);
        llayout = (LinearLayout) findViewById(R.id.record_interval_layout);
        
        lv = (ListView) findViewById(R.id.record_list);
        lvt = (ListView) findViewById(R.id.record_list_title);
        // A null list makes this adapter render just the column-title row, so lvt acts as a fixed
        // header above lv.
        time_using_adapter_title = new UsingDetailAdapter(null,this);
        lvt.setAdapter(time_using_adapter_title);
        
        back_bt = (ImageView) findViewById(R.id.back_bt);
        back_bt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				finish();
			}
        	
        });
        dropdown_button = (ImageView) findViewById(R.id.dropdown_button);
        dropdown_button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Builds a new PopupWindow on each tap, sized from the current widths of the
				// interval label and the button.
				initPopView( time_interval_name);
				if(!popView.isShowing())
				{
					// Showing swaps in the open-state arrow icon; the dismiss listener set below
					// restores the closed-state icon however the popup closes.
					popView.setBackgroundDrawable(getResources().getDrawable(R.drawable.down_bottom_bj_right));
					popView.showAsDropDown(llayout);
					dropdown_button.setImageDrawable(getResources().getDrawable(R.drawable.pulldownicon04));
				}
				else
				{
					popView.dismiss();
				}
                // Returning false passes each touch on to the popup's own handling, including
                // closing on an outside touch.
                popView.setTouchInterceptor(new View.OnTouchListener() {  
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {  
                        return false;  
                    }  
                });  
                popView.setOnDismissListener(new PopupWindow.OnDismissListener() 
                {  
					@Override
					public void onDismiss() {
						dropdown_button.setImageDrawable(getResources().getDrawable(R.drawable.pulldownicon03));
					} 
                }); 
				
			}
        	
        });
    }
	private void initPopView(String[] usernames) {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < usernames.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", usernames[i]);
			list.add(map);
		}
		dropDownAdapter = new MyAdapter(this, list,
				R.layout.buy_record_dropdown_item, new String[] { "name" },
				new int[] { R.id.textview });

		ListView listView = new ListView(this);
		listView.setAdapter(dropDownAdapter);

		// Width is label plus button so the menu spans the interval row it drops from; the widths
		// are measured ones, valid here because this runs from a click after layout.
		popView = new PopupWindow(listView, query_interval.getWidth() + dropdown_button.getWidth(),
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popView.setFocusable(true);
		// Focusable plus outside-touchable with a background lets a tap outside the menu close it
		// and fire the dismiss listener.
		popView.setOutsideTouchable(true);
		popView.setBackgroundDrawable(getResources().getDrawable(R.color.white_color));
		
	}

	/**
	 * Drop-down adapter whose rows are the interval names; each row's text view carries the click
	 * handler that runs the whole query.
	 */
	class MyAdapter extends SimpleAdapter {
		private List<HashMap<String, Object>> data;

		public MyAdapter(Context context,
				List<HashMap<String, Object>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.data =data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row map; only the index is used by the click
			// handler.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			System.out.println(position);
			// Rows are recycled through ViewHolder, and the click listener is set again on every
			// bind so a recycled view uses its new position.
			if(convertView==null){
				holder=new ViewHolder();
				convertView = LayoutInflater.from(UsingDetailActivity.this).inflate(R.layout.buy_record_dropdown_item, null);
				holder.tv = (TextView) convertView.findViewById(R.id.textview);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.tv.setText(data.get(position).get("name").toString());
			holder.tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					query_interval.setText(time_interval_name[position]);
					// Clears the old rows and redraws before querying so the previous period's
					// rows vanish at once.
					list.clear();
					if (usingdetailadapter != null) {
						usingdetailadapter.notifyDataSetChanged();
					}
					String startDate, endDate;
					Calendar date = Calendar.getInstance();
					int year = date.get(Calendar.YEAR);
					// Calendar.MONTH is zero-based, so one is added to get 1 to 12 for formatDate.
					int month = date.get(Calendar.MONTH)+1;
					int day = date.get(Calendar.DAY_OF_MONTH);
					startDate = null;
					// The end is the full current timestamp, while each start below is a bare
					// yyyy-MM-dd date from formatDate.
					endDate = sdf.format(date.getTime());
					if(position == 0 )
					{
						// Calendar.add rolls month and year over, e.g. 2024-03-03 minus 7 days
						// gives 2024-02-25.
						date.add(Calendar.DAY_OF_MONTH,-7);
						startDate = formatDate(date.get(Calendar.YEAR),date.get(Calendar.MONTH)+1,date.get(Calendar.DAY_OF_MONTH));
						date.clear();
						Log.i(TAG, "rencent week:" + startDate);
					}
					else if(position == 1)
					{
						// Moves back one month by hand, wrapping January to December of the
						// previous year, e.g. 2024-01-15 gives 2023-12-15; the day of month is
						// kept as is.
						if(month == 1)
						{
							month = 12;
							year--;
						}
						else
						{
							month--;
						}
						startDate = formatDate(year,month,day);
						Log.i(TAG, "rencent month:" + startDate);
					}
					else if (position == 2)
					{
						// Moves back six months, e.g. month 3 of 2024 gives 3 + 12 - 6 = 9 of
						// 2023, while month 8 gives 2 of the same year.
						if(month < 7)
						{
							year--;
							month += 12;
							month -= 6;
						}
						else
						{
							month -= 6;
						}
						startDate = formatDate(year,month,day);
						Log.i(TAG, "last six month:" + startDate);
					}
					else if(position == 3)
					{
						// Same month and day one year earlier.
						year--;
						startDate = formatDate(year,month,day);
						Log.i(TAG, "last year:" + startDate);
					}
					Log.i(TAG,startDate);
					final String startDateString= startDate;
					// The menu is closed and the dialog shown before the thread starts, so the
					// handler finds a dialog to dismiss.
					popView.dismiss();
					showRequestSpaceDialog();
					
					getRecordDataThread = new Thread(){
						public void run(){
							super.run();
							Log.i(TAG, "startDate:" + startDateString + "\tendDate:" + endDate);
							// The session id comes from MgPreference with an empty default; the
							// call blocks, which is why it runs on this thread and not the UI
							// thread.
							ResponseListUseOdvllLog getMyOdvllTimeUseDetail = libMagpie.MobileListUseOdvllLog(MgPreference.getFlag("sessionid", "", getApplicationContext()),-1, startDateString, endDate, 0, 10000);
							// A total of zero or less sends NOTHITNG_RECORD. On a ParseException
							// the records parsed so far are still sent with RESPONSE_SUCCESS.
							if(getMyOdvllTimeUseDetail.total > 0)
							{
								// Built locally and passed as the message object so only the UI
								// thread adds to list.
								List<TimeUsingDetail> records = new ArrayList<TimeUsingDetail>();
								try{
									parserRecordData(getMyOdvllTimeUseDetail.useOdvllLogList, records);
								}catch(ParseException e){
                                    Log.e(TAG, "parser time format error");
                                    e.printStackTrace();
								}
								Log.i(TAG, "libMagpie.getMyOdvllTimeUseDetail errorcode.type:"+getMyOdvllTimeUseDetail.errorCode.type);
								
								handler.obtainMessage(RESPONSE_SUCCESS, records).sendToTarget();
							}
							else
							{
								handler.sendEmptyMessage(NOTHITNG_RECORD);
							}
						}
				    };
					getRecordDataThread.start();
				}
			});
			
			return convertView;
		}

	}

	class ViewHolder {
		private TextView tv;
	}
	/**
	 * Zero-pads month and day to two digits, e.g. (2024, 3, 5) gives "2024-03-05"; the year is
	 * used as is.
	 */
	private String formatDate(int year,int month,int day){
		String dateString;
		if(month<10)
		{
			dateString = year +"-0"+month;
		}
		else
		{
			dateString = year +"-"+month;
		}
		if(day<10)
		{
			dateString = dateString +"-0"+day;
		}
		else
		{
			dateString = dateString +"-"+day;
		}
		return dateString;
	}
	/**
	 * Appends one row per record to records, which the handler adds to list on the UI thread. The
	 * duration is truncated to whole minutes, e.g. 10:00:00 to 10:02:59 is 179000 ms, shown as "2"
	 * plus time_unit. The first time that does not match sdf throws and stops the loop.
	 */
	private void parserRecordData(List<UseOdvllLog> mlist, List<TimeUsingDetail> records) throws ParseException{
		for(int i =0;i<mlist.size();i++)
		{
			TimeUsingDetail timeusingDetail = new TimeUsingDetail();
			timeusingDetail.setStartTime(mlist.get(i).startTime);
			timeusingDetail.setEndTime(mlist.get(i).endTime);
			if(mlist.get(i).action == 0)
			{
				timeusingDetail.setUsingType(getResources().getString(R.string.push_live));
			}
			else
			{
				timeusingDetail.setUsingType(getResources().getString(R.string.push_live));
			}
            Date dstart = sdf.parse(timeusingDetail.getStartTime());
            Date dend = sdf.parse(timeusingDetail.getEndTime());
            long duringMillions = dend.getTime()-dstart.getTime();
            Log.i(TAG, "end time:" + dend.getTime());
            Log.i(TAG,"starttime:");
            long duringMin= duringMillions/(60*1000);
			timeusingDetail.setTimeDuring(String.valueOf(duringMin)+time_unit);
			records.add(timeusingDetail);
		}
		
	}
	/**
	 * Handler() with no Looper binds to the thread that creates the activity, the main thread, so
	 * handleMessage runs on the UI thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			
			  switch(msg.what){
			  // Closes the dialog and refreshes the list the click handler already cleared, so no
			  // rows remain, then tells the user.
			  case NOTHITNG_RECORD:
				  dismissRequestSpaceDialog();
				  if (usingdetailadapter != null) {
			    	  usingdetailadapter.notifyDataSetChanged(); 
			      }
				  Toast.makeText(UsingDetailActivity.this, getResources().getString(R.string.nousingdetail), Toast.LENGTH_LONG).show();
			      break;
			  case SERVER_ERROR:
		    	   Toast.makeText(UsingDetailActivity.this, getResources().getString(R.string.photo_download_fail), Toast.LENGTH_LONG).show();
		    	   if (usingdetailadapter != null) {
				    	  usingdetailadapter.notifyDataSetChanged(); 
				      }
		    	   break;
		      case RESPONSE_SUCCESS:
		    	   dismissRequestSpaceDialog();
		    	   // Appends to the shared list; the first success creates the adapter around that
		    	   // list and later ones only notify it.
		    	   list.addAll((List<TimeUsingDetail>) msg.obj);
		    	   if (usingdetailadapter != null) {
			    	  usingdetailadapter.notifyDataSetChanged(); 
			       }else {
			      	  usingdetailadapter = new UsingDetailAdapter(list,UsingDetailActivity.this);
			       }
		    	   lv.setAdapter(usingdetailadapter); 
			       break;
			  default: break;
			  }
			
		}
	};
	public void showRequestSpaceDialog() 
	 { 
		
		 // Created lazily at full screen size; since dismissRequestSpaceDialog nulls the field,
		 // each query builds a new dialog.
		 if( dialogNoButtonRecord == null) 
		 {
		    getWidth();
	        dialogNoButtonRecord = new DialogProgressExtendStyle( this, width, height, R.layout.dialog_progress_blackbg,
	        			    R.style.dialog, R.string.get_use_detail);   
	        dialogNoButtonRecord.setOnDismissListener(new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface dialog) {
					Log.e(TAG, "stop get record");
				}
	          });
	     }
		 Log.e(TAG, "start check run-----show");
		 dialogNoButtonRecord.show();
	 }
	/**
	 * Fills width and height from the default display for the dialog size.
	 */
	private void getWidth()
	{
		WindowManager m = this.getWindowManager();
		Display d = m.getDefaultDisplay();
		width = d.getWidth();
		height = d.getHeight();
	}
	 @Override 
	 protected void onDestroy() 
	 {
		 // Dismissing here keeps the dialog window from outliving the activity if a query is still
		 // running when it closes.
		 if (dialogNoButtonRecord != null) 
		  {
		     dialogNoButtonRecord.dismiss();
		     dialogNoButtonRecord = null;
		  }
		 super.onDestroy();
	 }
	 public void dismissRequestSpaceDialog () 
	 { 
 		if( dialogNoButtonRecord!= null) 
 		{
		    dialogNoButtonRecord.dismiss();
			dialogNoButtonRecord = null;
		  }
	 }
}
