/*
 * Media picker screen that lists image files from external storage at startup and builds the audio
 * and video lists only when their tabs are first tapped. Each tab's fragment is kept and switched
 * with hide/show, so lists and scroll state survive tab changes. The three per-type selection
 * lists drive the header count. On next step they are merged into one list, with voice-tagged
 * images redirected to .pha files, and sent to the share screen. Results from the voice editor
 * update the image selection; results from the share screen may open the binding screen before
 * this activity finishes.
 */
package com.lantaria.magpie.mediasbrower;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaria.magpie.HSPickInfo;
import com.lantaria.magpie.R;
import com.lantaria.magpie.bindTVBoxAndShareMemeber.BindTVBoxOrShareMemeber;
import com.lantaria.magpie.mediascan.NewImageAddVoice;
import com.lantaria.magpie.share.LetvShareingActivity;
import com.lantaria.magpie.util.CheckInput;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class MediaBrowerMainActivity extends FragmentActivity implements View.OnClickListener{
    

    /**
     * SharedPreferences file name; here it only holds the IS_TEACH flag for the one-time teaching
     * picture.
     */
    public static final String UPLOADINFO = "uploadvoicepictruesuccess";
	private ImageLoaderT imageLoader;
    private MediaImageFragment mediaImageFragment;
    private MediaAudioFragment mediaAudioFragment;
    private MediaVideoFragment mediaVideoFragment;
    private String mediaType;
     private Fragment mCurrentFragment = null;
     /**
      * Set in onCreate as (screenWidth - 25) / 4 with integer division, e.g. a 1080 px screen
      * gives 263.
      */
     public int imageViewWidth ;
     public int imageSmallViewWidth ;
        /**
         * Tab codes compared with curTab so a tap on the tab already shown does no fragment work.
         */
        private int TAB_MEDIA_IMAGE = 1;
        private int TAB_MEDIA_AUDIO = 2;
        private int TAB_MEDIA_VIDEO = 3;
        private int curTab = TAB_MEDIA_IMAGE;
        private Button media_next_step;
        Button media_image ;
        Button media_audio ;
        Button media_video ;
        ImageView media_back ;
        private TextView numTextView;
        /**
         * Screen density copied in onCreate; stays 1 until then.
         */
        private float density=1 ;
        private int scrollX =0;
        private int scrollY =0;
        private HashMap<String,ImageView> hashMap = new HashMap<String,ImageView>();
        /**
         * Static, so it outlives this activity; onDestroy resets it to 0.
         */
        public static int recordImageSize = 0;
        //定义一个array的数据保存选择的数据
        ArrayList<MediaInfor> audioSelectArrayList = new ArrayList<MediaInfor>(); 
        ArrayList<MediaInfor> imageSelectArrayList = new ArrayList<MediaInfor>();
        ArrayList<MediaInfor> videoSelectArrayList = new ArrayList<MediaInfor>();
        //传给分享界面的数据
        ArrayList<MediaInfor> mediaSelectArrayList = new ArrayList<MediaInfor>();
        ArrayList<MediaInfor> showSelectArrayList = new ArrayList<MediaInfor>();
        
        /**
         * Gates every analytics call in this class.
         */
        private Boolean isAnalyze = true;  ///统计用户使用数据
        
        /**
         * 是否已显示过教学图片
         */
        public static final String  IS_TEACH = "isteachpic" ;
        private ImageView teach_pic;
        
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null means no saved fragment state is restored, so the image fragment added
		// below is the only one in the container after recreation.
		super.onCreate(null);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.media_brower_main);
		Log.d("MediaBrowerMainActivitye","onCreat");
		imageLoader = new ImageLoaderT(this) ;
		
		DisplayMetrics dm = new DisplayMetrics();
		dm = getApplicationContext().getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels ;
		density = dm.density ;
		imageViewWidth = (screenWidth-25)/4;
	    // Loads every image entry, drops those with size 0 or less and sorts the rest before the
	    // first fragment is built.
	    ArrayList<MediaInfor> detailArrayList = removeNULLMediaAndSort(MediaUtil.getMediaData( MediaUtil .readImageFromSD(this)));
		mediaImageFragment = MediaImageFragment.newInstance(detailArrayList);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.media_detail_content, mediaImageFragment);
	    // mCurrentFragment and curTab must name the visible fragment, because onClick hides
	    // mCurrentFragment when switching.
	    mCurrentFragment = mediaImageFragment ;
	    ft.commit();
	    curTab = TAB_MEDIA_IMAGE;
	    initView();
		
	}
	
        @Override
        protected void onResume() {
            super.onResume();
            
            if(isAnalyze){
                   MobclickAgent.onResume(this);
                 }
        }
        
        @Override
          protected void onPause() {
              super.onPause();
              
              if(isAnalyze){
                   MobclickAgent.onPause(this);
                }
          }
	
	private void initView(){
		media_image = (Button)findViewById(R.id.media_image);
		media_audio = (Button)findViewById(R.id.media_audio);
		media_video = (Button)findViewById(R.id.media_video);
		media_back =(ImageView)findViewById(R.id.media_back);
		// The image tab gets tab_not_selector, the colour onClick gives the active tab; the other
		// two get tab_selector.
		media_audio.setText(getResources().getString(R.string.music)+"(0)");
		media_audio.setTextColor(getResources().getColor(R.color.tab_selector));
		media_image.setText(getResources().getString(R.string.photo)+"(0)");
		media_image.setTextColor(getResources().getColor(R.color.tab_not_selector));
		media_video.setText(getResources().getString(R.string.movie)+"(0)");
		media_video.setTextColor(getResources().getColor(R.color.tab_selector));
		media_next_step = (Button)findViewById(R.id.media_next_step);
		media_audio.setOnClickListener(this);
		media_image.setOnClickListener(this);
		media_video.setOnClickListener(this);
		media_next_step.setOnClickListener(this);
		media_back.setOnClickListener(this);
		numTextView = (TextView)findViewById(R.id.num);
		//首次进入时显示教学图片
		
		teach_pic = (ImageView) findViewById(R.id.teach_pic);
	    // The teaching picture shows until tapped; that tap stores IS_TEACH, so it never returns
	    // on later launches.
	    SharedPreferences sp = getSharedPreferences(UPLOADINFO, 0);
        boolean isTeachPic = sp.getBoolean(IS_TEACH, false);
        if (!isTeachPic) {
             teach_pic.setOnClickListener(this);
             teach_pic.setVisibility(View.VISIBLE);
        }
		
		
	}
	
	/**
	 * Only the image and video fragments get cache cleanup; the audio fragment has none here.
	 */
	@Override
	public void onDestroy() {
	    
		//清空缓存
	    if(mediaImageFragment!=null)
		mediaImageFragment.cleanFileCacheImage() ;
	    if(mediaVideoFragment!=null)
		mediaVideoFragment.cleanFileCacheImage() ;
	    recordImageSize = 0;
		super.onDestroy();
		Log.d("MediaBrowerMainActivity","onDestroy");
	}
	
	@Override
	public void onClick(View v) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		switch (v.getId()) {
		case R.id.teach_pic:
		    teach_pic.setVisibility(View.GONE);
		    SharedPreferences sp = getSharedPreferences(UPLOADINFO, 0);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(IS_TEACH, true);
            // commit writes synchronously, so the flag is on disk before the picture is gone.
            editor.commit();
		    break;
		case R.id.media_back:
			MediaBrowerMainActivity.this.finish();		
			break;
		case R.id.media_image:
	             Log.d("MediaBrowerMainActivity:onClick", "media_image");
		      // Lazy creation for the image tab; normally onCreate has already built it, so this
		      // branch only runs when the field is null.
		      if (mediaImageFragment == null) {
	                Log.d("MediaBrowerMainActivity:onClick", "media_video=null");
			 ArrayList<MediaInfor> detailArrayList = removeNULLMediaAndSort(MediaUtil.getMediaData( MediaUtil.readImageFromSD(MediaBrowerMainActivity.this)));
			 mediaImageFragment = MediaImageFragment.newInstance(detailArrayList);  
	    }
		    if (curTab !=TAB_MEDIA_IMAGE) {
			switchFragmentContent(mCurrentFragment, mediaImageFragment);
                        // Runs the hide/show at once, so the fragment is attached before curTab
                        // and mCurrentFragment change.
                        getSupportFragmentManager().executePendingTransactions();
			curTab = TAB_MEDIA_IMAGE ;
			mCurrentFragment = mediaImageFragment;
			media_audio.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bj3));
			media_image.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bj1_hover));
			media_video.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bj2));
			media_image.setTextColor(getResources().getColor(R.color.tab_not_selector));
			media_audio.setTextColor(getResources().getColor(R.color.tab_selector));
			media_video.setTextColor(getResources().getColor(R.color.tab_selector));
		}
			break;
		case R.id.media_audio:
		      // Audio is read from storage only on the first tap; later taps reuse the same
		      // fragment and list.
		      if (mediaAudioFragment == null) {
		            ArrayList<MediaInfor> detailArrayList = removeNULLMediaAndSort(MediaUtil.getMediaData( MediaUtil .readAudioFromSD(MediaBrowerMainActivity.this)));
		            mediaAudioFragment = MediaAudioFragment.newInstance(detailArrayList);  
		         }
		    if (curTab != TAB_MEDIA_AUDIO) {
			switchFragmentContent(mCurrentFragment, mediaAudioFragment);
    		    getSupportFragmentManager().executePendingTransactions();
			curTab = TAB_MEDIA_AUDIO ;
			mCurrentFragment = mediaAudioFragment;
			media_audio.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bj3_hover));
			media_image.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bj1));
			media_video.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bj2));
			media_image.setTextColor(getResources().getColor(R.color.tab_selector));
			media_audio.setTextColor(getResources().getColor(R.color.tab_not_selector));
			media_video.setTextColor(getResources().getColor(R.color.tab_selector));
		}
			
			break;
		case R.id.media_video:
	             Log.d("MediaBrowerMainActivity:onClick", "media_video");
	              if (mediaVideoFragment == null) {
	                    Log.d("MediaBrowerMainActivity:onClick", "media_video=null");
	                    ArrayList<MediaInfor> detailArrayList = removeNULLMediaAndSort(MediaUtil.getMediaData( MediaUtil .readVideoFromSD(MediaBrowerMainActivity.this)));
	                    mediaVideoFragment = MediaVideoFragment.newInstance(detailArrayList);  
	              }
		      if (curTab != TAB_MEDIA_VIDEO) {
			   switchFragmentContent(mCurrentFragment, mediaVideoFragment);
       	                   getSupportFragmentManager().executePendingTransactions();
			   curTab = TAB_MEDIA_VIDEO ;
			   mCurrentFragment = mediaVideoFragment;
			   media_audio.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bj3));
			   media_image.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bj1));
			   media_video.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bj2_hover));
			   media_image.setTextColor(getResources().getColor(R.color.tab_selector));
			   media_audio.setTextColor(getResources().getColor(R.color.tab_selector));
			   media_video.setTextColor(getResources().getColor(R.color.tab_not_selector));
		}
			break;
		
		case R.id.media_next_step:
                   if(isAnalyze){
                        MobclickAgent.onEvent(this, "share_media_next");
                        }
                   // Clearing first keeps repeated presses from appending duplicates.
                   mediaSelectArrayList.clear();
               mediaSelectArrayList.addAll(imageSelectArrayList);
                   //发送Image的时候，发送pha图片。
                 int arraySize  = mediaSelectArrayList.size();
                // addAll copies references, so setMediaPath also changes the entries in
                // imageSelectArrayList; the endsWith check stops a second press from rewriting an
                // already redirected path. Example: "/x/DCIM/a.jpg" becomes
                // <external>/iSharing/AudioImage/<hashCode of the full path>/Save/a.pha.
                for(int i =arraySize-1;i>=0 ;i--){
                    if(mediaSelectArrayList.get(i).isAddVoice() && !mediaSelectArrayList.get(i).getMediaPath().toString().endsWith(".pha")){
                                String filename =mediaSelectArrayList.get(i).getMediaPath().toString();
                       String only =  String.valueOf(filename.hashCode());
                       // Takes the name between the last '/' and the last '.', dropping the
                       // extension.
                       filename = filename.substring(filename.lastIndexOf("/")+1, filename.lastIndexOf("."));
                       String FilePath = Environment.getExternalStorageDirectory()
                               +"/iSharing" + "/AudioImage/"+only+"/Save/"+filename+".pha";
                       mediaSelectArrayList.get(i).setMediaPath(FilePath);
                    }
                 }
                 
                 System.out.println(mediaSelectArrayList);
                 
                // Audio and video are appended after the loop, so only image paths are redirected.
                mediaSelectArrayList.addAll(audioSelectArrayList);
                mediaSelectArrayList.addAll(videoSelectArrayList);
                
		  // With no selection at all, a toast is shown and nothing is launched.
		  if(mediaSelectArrayList.size()<1){
		       Toast.makeText(this, getResources().getString(R.string.select_one), 0).show();
		       return ;
		   }
		   // If CheckInput rejects the list, only a toast is shown and no share screen opens.
		   if(CheckInput.checkMediaInfoPattern(mediaSelectArrayList)){
		        Intent shareIntent = new Intent();
			 shareIntent.putExtra("from", "multi_share"); 
			ArrayList<String> strArrayList = new ArrayList<String>();
			for (MediaInfor m :mediaSelectArrayList) {
			    strArrayList.add(m.getMediaPath());
			}			
			shareIntent.putStringArrayListExtra("dataArray", strArrayList);
			shareIntent.putExtra("shareInfo", mediaSelectArrayList);
			// 5 is the value of MediaConstant.MEDIA_TYPE_MUTI.
			shareIntent.putExtra("currentType", 5);
			shareIntent.setClass(this, LetvShareingActivity.class);
			// Request code 100 equals MediaConstant.MEDIA_INTENT_REQUEST, so the share screen's
			// result reaches the second branch of onActivityResult.
			startActivityForResult(shareIntent, 100);
		   }else{
		      
		       Toast.makeText(this, getString(R.string.upload_filename_has_comma), 1).show();
		   }
			break;
		

		default:
			break;
		}
	}
	
	/**
	 * Hides from, then adds to on first use or shows it afterwards; commit is asynchronous, so
	 * callers run executePendingTransactions.
	 */
	public void switchFragmentContent(Fragment from, Fragment to) {
         FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (!to.isAdded()) {
           
            ft.hide(from).add(R.id.media_detail_content, to).commit();
        } else {
            ft.hide(from).show(to).commit();
        }
    }
	
	/**
	 * Both parameters are ignored; the header shows the total of all three selection lists, e.g. 2
	 * images and 1 track show "3" in amber before the has_select text.
	 */
	void notifyGalleryDataChange(MediaInfor path,String mediaType){
	      int numTotal = imageSelectArrayList.size()+videoSelectArrayList.size()+audioSelectArrayList.size();
	      String str1 = "<html><body><font color='#ffb400'>"+String.valueOf(numTotal)+ "</font><font color='#ffffff'>";
	      String str2 = "</font></body></html>";
	      numTextView.setText(Html.fromHtml(str1+getString(R.string.has_select)+str2));
	      
	      
	}
	
	/**
	 * 进入像片调整页面
	 * @param index
	 */
		void goToImageVoice(int index) {
            // Opens the voice editor on the selected images and expects a VOICE_REQUEST_CODE
            // result.
            Intent intent = new Intent();
            intent.setClass(MediaBrowerMainActivity.this, NewImageAddVoice.class);
            // The entry is read before filtering because filtering and sorting can move it;
            // indexOf then gives its new position, or -1 if it was removed.
            MediaInfor indexMediaInfor = imageSelectArrayList.get(index);
            System.out.println(imageSelectArrayList);
         // 过滤掉文件大小为0的数据
            imageSelectArrayList = removeNULLMediaAndSort(imageSelectArrayList);
            
            intent.putExtra(MediaConstant.MEDIA_RETURN, imageSelectArrayList);
            intent.putExtra("index", imageSelectArrayList.indexOf(indexMediaInfor));
            System.out.println(imageSelectArrayList);
            startActivityForResult(intent, MediaConstant.VOICE_REQUEST_CODE);
        }

	//剔除size 为零的数据并排序
        private ArrayList<MediaInfor> removeNULLMediaAndSort(
                ArrayList<MediaInfor> detailArrayList) {
            // Matches are collected first and removed afterwards, so the list is not changed while
            // the for-each loop runs over it.
            ArrayList<MediaInfor> removeArrayList = new ArrayList<MediaInfor>();
            for (MediaInfor m : detailArrayList) {
                 // Entries with a null size stay; a size string that is not a number makes
                 // Long.valueOf throw NumberFormatException.
                 if(m.getMediaSize()!=null && Long.valueOf(m.getMediaSize())<=0 )  removeArrayList.add(m);
            }
            detailArrayList.removeAll(removeArrayList);
            // Works on the caller's list and returns that same object; the order comes from
            // MediaInfor's compareTo.
            Collections.sort(detailArrayList);
            return detailArrayList;
        }
        
        @Override  
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
            // Entries are paired by index with imageSelectArrayList; walking from the end means
            // remove(i) shifts only entries already handled, and indices past the current list
            // size are skipped.
            if (requestCode == MediaConstant.VOICE_REQUEST_CODE && resultCode == MediaConstant.MEDIA_RESULT_CODE) {  
                ArrayList<MediaInfor> resultArrayList = (ArrayList<MediaInfor>) data.getSerializableExtra(MediaConstant.MEDIA_RETURN);
                if(resultArrayList!=null && resultArrayList.size()>0){
                    int sizeInt = resultArrayList.size();
                    for(int i=sizeInt-1;i>=0;i--){
                        if(imageSelectArrayList!=null && imageSelectArrayList.size()>i){
                            // The voice flag is copied before the deselection check, so even an
                            // entry about to be removed is updated first.
                            imageSelectArrayList.get(i).setAddVoice(resultArrayList.get(i).isAddVoice());
                            if(!resultArrayList.get(i).isSelect()){
                                imageSelectArrayList.get(i).setSelect(false);
                                imageSelectArrayList.remove(i);
                            }else{
                                 imageSelectArrayList.get(i).setSelect(true);
                            }
                        }
                    }
                    // After the merge, the header count and the image grid are refreshed to match
                    // the new selection.
                    notifyGalleryDataChange(null, null);
                    
                    mediaImageFragment.notifyImageDataChange();
                }
            }
        // Result of the share screen; if it carries picked home info, the binding screen opens
        // with it, and this activity finishes either way.
        if (requestCode == MediaConstant.MEDIA_INTENT_REQUEST && resultCode == MediaConstant.MEDIA_RESULT_CODE) {
            
            
            ArrayList<HSPickInfo> mJoinHomeNameList = null;
            if (data != null) {
                mJoinHomeNameList = (ArrayList<HSPickInfo>) data.getSerializableExtra("PickHomeNameInfoList");
            }
            if (mJoinHomeNameList != null) {
                Intent mIntent = new Intent();
                mIntent.setClass(this, BindTVBoxOrShareMemeber.class);
                mIntent.putExtra("PickHomeNameInfoList", mJoinHomeNameList);
                startActivity(mIntent);
            }
            finish();
        }
        }  
        
     
}
