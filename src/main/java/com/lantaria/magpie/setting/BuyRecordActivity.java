/*
 * Lists the user's purchase records for a time window picked from a dropdown. Choosing one of four
 * intervals computes a start date back from today, shows a progress dialog and starts a worker
 * thread that queries libMagpie with the stored session id. The worker turns the results into
 * RecordContent items and posts them, or a no-record message, to a Handler that runs on the UI
 * thread. The handler closes the dialog and appends the items to the shared list, creating the
 * list adapter on the first success. A second list, whose adapter has a null list, draws only the
 * column header row.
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
import com.lantaria.magpie.module.ExtendOdvllServiceRecord;
import com.lantaria.magpie.module.ResponseGetMyExtendOdvllServiceRecord;
import com.lantaria.magpie.module.libMagpie;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class BuyRecordActivity extends Activity {

	ListView 	 lv 			= null;
	/**
	 * Stays null until the first successful response creates it in the handler, so every use
	 * checks for null first.
	 */
	ByRecordAdapter byrecorderadapter 	= null;
    /**
     * Built with a null list, which makes it draw just the header row above the record list.
     */
    ByRecordAdapter byrecoreradapter_title   = null;
    /**
     * Formats today's date as the query's end date, in the same yyyy-MM-dd form that formatDate
     * builds for the start date.
     */
    private SimpleDateFormat sdf		 =   new SimpleDateFormat("yyyy-MM-dd");
	public DialogProgressExtendStyle  dialogNoButtonRecord  = null; 
	/**
	 * Shared with the list adapter once results arrive: the handler fills it on the UI thread with the
	 * worker's records and redraws it, so it is cleared in place rather than replaced.
	 */
	List<RecordContent>list   =new ArrayList<RecordContent>();
	ListView		lvt    =  null;
	private ImageView back_bt=null;
	private ImageView dropdown_button=null;
	private PopupWindow popView;
	private MyAdapter dropDownAdapter;
	private TextView query_interval=null;
	private LinearLayout llayout=null;
	/**
	 * Indexed by dropdown position 0 to 3; the same position also picks which start-date rule
	 * applies.
	 */
	private String[] time_interval_name=new String[4];
	/**
	 * Message codes for the handler; the worker thread posts them.
	 */
	private final int  NOTHITNG_RECORD  = 1;
	private final int  SERVER_ERROR   = 2;
	private final int RESPONSE_SUCCESS=3;
	/**
	 * Filled by getWidth() just before a progress dialog is created, and passed to it as its size.
	 */
	private int width;
    private int height;
	private String time_unit;
	Thread getRecordDataThread=null;
	private final String TAG="BuyRecordActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.buyrecord);
		// resources are only available once the activity is attached
		time_unit=getResources().getString(R.string.name_minutes);
        time_interval_name[0]=getResources().getString(R.string.lastweek);
        time_interval_name[1]=getResources().getString(R.string.lastmonth);
        time_interval_name[2]=getResources().getString(R.string.lasthalfyear);
        time_interval_name[3]=getResources().getString(R.string.lastyear);
		query_interval=(TextView)findViewById(R.id.query_interval);
		llayout = (LinearLayout) findViewById(R.id.record_interval_layout);
		lv=(ListView)findViewById(R.id.record_list);
		lvt=(ListView)findViewById(R.id.record_list_title);
		// The activity still works without records: this header adapter shows one row from the
		// start.
		byrecoreradapter_title = new ByRecordAdapter(null,BuyRecordActivity.this);
		lvt.setAdapter(byrecoreradapter_title);
		back_bt=(ImageView)findViewById(R.id.back_bt);
		back_bt.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}
			
		});
		dropdown_button=(ImageView)findViewById(R.id.dropdown_button);
		dropdown_button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				 // Builds a new popup and adapter on each click and stores it in popView, so the
				 // listeners below are attached to the new window.
				 initPopView(time_interval_name);
                 if (!popView.isShowing()) {
                	 popView.setBackgroundDrawable(getResources().getDrawable(R.drawable.down_bottom_bj_right));
                         popView.showAsDropDown(llayout);
                         dropdown_button.setImageDrawable(getResources().getDrawable(R.drawable.pulldownicon04));
                 } else {
                         popView.dismiss();
                 }
                 popView.setTouchInterceptor(new View.OnTouchListener() {
                         public boolean onTouch(View v, MotionEvent event) {
                                 return false;
                                 // 这里如果返回true的话，touch事件将被拦截
                                 // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                         }
                 });
                 // Puts the closed-state icon back however the popup closes, whether by picking an
                 // item or tapping outside.
                 popView.setOnDismissListener(new PopupWindow.OnDismissListener(){

        			@Override
        			public void onDismiss() {
        				dropdown_button.setImageDrawable(getResources().getDrawable(R.drawable.pulldownicon03));
        			}
                	 
                 });
			}
			
		});	
		
    }
    /**
     * Wraps each label in a map under the key "name" for SimpleAdapter. The popup is as wide as
     * the interval label plus the button, so it lines up under llayout when shown as a drop-down.
     */
    private void initPopView(String[] usernames) {
         List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
         for(int i=0;i<usernames.length;i++)
         {
        	 HashMap<String, Object> map = new HashMap<String, Object>();
             map.put("name", usernames[i]);
             list.add(map);
         }
         //实例化适配器
         dropDownAdapter=new MyAdapter(this, list, R.layout.buy_record_dropdown_item, 
                         new String[]{"name"}, new int[]{R.id.textview});
         //这里利用PopupWindow 显示一个ListView
         ListView listView = new ListView(this);
         listView.setAdapter(dropDownAdapter);
         popView = new PopupWindow(listView, query_interval.getWidth()+dropdown_button.getWidth(),ViewGroup.LayoutParams.WRAP_CONTENT, true);
         popView.setFocusable(true);
         popView.setOutsideTouchable(true);
         // 需要设置一下此参数，点击外边可消失 
         popView.setBackgroundDrawable(getResources().getDrawable(R.color.white_color));
 }
    /**
     * Draws its own rows instead of relying on SimpleAdapter's binding, so that each row gets a
     * click listener that runs the query.
     */
    class MyAdapter extends SimpleAdapter{
        private List<HashMap<String, Object>> data;
        public MyAdapter(Context context,List<HashMap<String, Object>> data,int resource,String[] from,int[] to){
                super(context, data, resource, from, to);
                this.data=data;
        }
        public int getCount() {
                return data.size();
        }
        public Object getItem(int position) {
                // Returns the position itself, not the row's map.
                return position;
        }
        public long getItemId(int position) {
                return position;
        }
        /**
         * Recycles rows through ViewHolder and sets a new listener on each bind, so the listener
         * always uses the row's current position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
                System.out.println(position);
                ViewHolder holder;
                if(convertView==null){
                        
                        holder=new ViewHolder();  
                        convertView = LayoutInflater.from(BuyRecordActivity.this).inflate(R.layout.buy_record_dropdown_item, null);
                        holder.tv=(TextView) convertView.findViewById(R.id.textview);
                        convertView.setTag(holder);
                } else {
                        holder=(ViewHolder) convertView.getTag();
                }
                holder.tv.setText(data.get(position).get("name").toString());
                holder.tv.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						 query_interval.setText(time_interval_name[position]);
						 // Empties the shared list and redraws before fetching, so the previous
						 // interval's rows disappear while the new query runs.
						 list.clear();
						 if(byrecorderadapter!=null)
							 byrecorderadapter.notifyDataSetChanged();
						Calendar date = Calendar.getInstance ();
						
						
						int year=date.get ( Calendar.YEAR );
						// Calendar months start at 0, so adding 1 gives months 1 to 12, which
						// formatDate expects.
						int month=date.get ( Calendar.MONTH )+1;
						int day=date.get ( Calendar.DAY_OF_MONTH );
						final String endDate=sdf.format(date.getTime());
						String startDate=null;
						if(position==0)
						{		
							// Calendar.add handles borrowing, so going back 7 days from day 3
							// lands in the previous month, and from an early January day in the
							// previous year.
							date.add(Calendar.DATE,-7);
					        	startDate = formatDate(date.get ( Calendar.YEAR ), 
					        		   date.get ( Calendar.MONTH )+1, date.get ( Calendar.DAY_OF_MONTH ));
					        date.clear ();
							Log.i(TAG, "rencent week:"+startDate);
						}
						else if(position==1)
						{
							// One month back: month 1 wraps to month 12 of the previous year, and
							// any other month just drops by one. The day number stays the same.
							if(month == 1){
								month=12;
								year-=1;
							}	
							else
								month=month-1;
							startDate=formatDate(year, month, day);
							Log.i(TAG, "rencent month:"+startDate);
						}
						else if(position==2)
						{
							// Six months back: month 3 becomes month 9 of the previous year, while
							// month 7 becomes month 1 of the same year.
							if(month < 7){
								year -= 1;
								month += 12-6;
							}
							else
								month-=6;
							startDate=formatDate(year, month, day);
							Log.i(TAG, "last six month:"+startDate);
						}
						else if(position==3)
						{
							// Same month and day, one year earlier.
							year -= 1;
							startDate=formatDate(year, month, day);
							Log.i(TAG, "last year:"+startDate);
						}
						Log.i(TAG, startDate);
						// Copied into a final local so the worker thread below can capture it.
						final String startDateString=startDate;
                		popView.dismiss();
                		// The dialog is shown before the thread starts, so the handler's dismiss
                		// always finds it showing or already closed.
                		showRequestSpaceDialog();
                		getRecordDataThread=new Thread(){
                			@Override
                			public void run() {
                					super.run();
                					Log.i(TAG, "startDate:"+startDateString+"\tendDate:"+endDate);
                				// A blocking network call, which is why it runs here and not on
                				// the UI thread.
                				ResponseGetMyExtendOdvllServiceRecord getMyExtendOdvllServiceRecord
                					=libMagpie.MobileGetMyExtendOdvllServiceRecord(MgPreference.getFlag("sessionid", 
                							"",getApplicationContext()),
                							startDateString,endDate, 0, 1000, -1);
                				// A positive total leads to parsing and a success message. Any
                				// other total sends NOTHITNG_RECORD, and the shared list stays
                				// empty from the click.
                				if(getMyExtendOdvllServiceRecord.total>0)
                				{
                					// Parsing into a local list keeps the worker from touching the
                					// shared list, which only the UI-thread handler changes.
                					List<RecordContent> records=new ArrayList<RecordContent>();
                					parserRecordData(getMyExtendOdvllServiceRecord.extendOdvllServiceRecordList,records);
                					Log.i(TAG,"libMagpie.MobileGetMyExtendOdvllServiceRecord errorcode.type:"+getMyExtendOdvllServiceRecord.errorCode.type);
                					handler.obtainMessage(RESPONSE_SUCCESS,records).sendToTarget();
                				}
                				else{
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
    /**
     * Zero-pads month and day to two digits to match the yyyy-MM-dd pattern: month 4, day 9 give
     * "-04-09" after the year, while month 11, day 23 give "-11-23".
     */
    private String formatDate(final int year,final int month,final int day)
    {
    	String dateString=null;
     
    	if(month<10)
    		dateString=year+"-0"+month;
    	else 
    		dateString=year+"-"+month;
    	if(day<10)
    		dateString+="-0"+day;
    	else
    		dateString+="-"+day;
     	return dateString;
    }
    //返回数据封装后
    private void parserRecordData(List<ExtendOdvllServiceRecord> mlist,List<RecordContent> records)
    {
    	
    	// Called on the worker thread; it appends to records, which the handler adds to list on the
    	// UI thread.
    	for(int i=0;i<mlist.size();i++)
        {
           	RecordContent record=new RecordContent();
           	// Integer division drops the remainder before the unit string is added, so an
           	// addServiceTime of 150 shows as "2" followed by the unit.
           	record.setAddServiceTime(mlist.get(i).addServiceTime/60+time_unit);
           	
           	record.setPurchaser(mlist.get(i).purchaser);
           	record.setPurchaserTime(mlist.get(i).orderTime);
           	records.add(record);
        }
    	
    }
   
    /**
     * Caches the dropdown row's TextView so recycled rows skip findViewById.
     */
    class ViewHolder{
    	private TextView tv;
    }  
    
    /**
     * Creates the dialog only when the field is null. That is true for every query, because
     * dismissRequestSpaceDialog clears the field after closing it.
     */
    public void showRequestSpaceDialog() {
		if(dialogNoButtonRecord==null){
			getWidth();
			dialogNoButtonRecord = new DialogProgressExtendStyle(this,  width,
					height, R.layout.dialog_progress_blackbg, R.style.dialog,
					R.string.request_record);
			 dialogNoButtonRecord.setOnDismissListener(new DialogInterface.OnDismissListener(){

				@Override
				public void onDismiss(DialogInterface arg0) {
					Log.e(TAG,"stop get record");
				}
      	
			 });
		}
		Log.e(TAG,"start check run-----show");
		dialogNoButtonRecord.show();
	}
    /**
     * Reads the full display size, which showRequestSpaceDialog passes as the dialog's dimensions.
     */
    private void getWidth() {
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        width= d.getWidth();
        height= d.getHeight();
	}
    @Override
	protected void onDestroy() {
	// Closes a dialog that is still showing, so it does not outlive the activity's window.
	if (dialogNoButtonRecord != null) {
			dialogNoButtonRecord.dismiss();
			dialogNoButtonRecord=null;
		 }
	super.onDestroy();
	
   }
    public void dismissRequestSpaceDialog() {
		if (dialogNoButtonRecord != null) {
			dialogNoButtonRecord.dismiss();
			dialogNoButtonRecord=null;
		 }
	}
    
    /**
     * Created on the main thread with the activity, so handleMessage runs on the UI thread, where
     * the list and views may be changed.
     */
    private Handler handler=new Handler(){
   	 @Override
   	 public void handleMessage(Message msg) {
   		 switch (msg.what) {
   		
   		 case NOTHITNG_RECORD:  		
   			// The list was already cleared by the click, so the redraw shows no rows before the
   			// toast appears.
   			dismissRequestSpaceDialog();
   			if(byrecorderadapter!=null)
   				byrecorderadapter .notifyDataSetChanged();
			       Toast.makeText(BuyRecordActivity.this, 
               		getResources().getString(R.string.nobuyrecord), Toast.LENGTH_LONG).show();
    		
   			break ;
   		 case SERVER_ERROR:
            Toast.makeText(BuyRecordActivity.this, 
            		getResources().getString(R.string.photo_download_fail), Toast.LENGTH_LONG).show();
            if(byrecorderadapter!=null)
				byrecorderadapter .notifyDataSetChanged();
   			break;
			case RESPONSE_SUCCESS:
				
				dismissRequestSpaceDialog();
				// msg.obj is the local records list built by the worker thread.
				list.addAll((List<RecordContent>)msg.obj);
				// Once the adapter exists it already wraps the shared list, so notifying it is
				// enough. The first success instead creates an adapter over that same list.
				if(byrecorderadapter!=null)
				byrecorderadapter .notifyDataSetChanged();
				else
				byrecorderadapter = new ByRecordAdapter(list,BuyRecordActivity.this);
				lv.setAdapter(byrecorderadapter);
				break;
   		 default:
   			 break;
   		 }	  
   	 }
    };
}
