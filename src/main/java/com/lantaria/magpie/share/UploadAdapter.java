/*
 * Binds upload packages to list rows, each showing the package's name, byte progress, speed and
 * status and, when expanded, one row per share circle still being uploaded to. getView takes its
 * package from the list given to the constructor, then looks up that package's files and share
 * circles by package ID in the static maps of UploadData. A package missing from either map, or
 * with no circles counted by UploadUtil, is not drawn. Cancel buttons and taps on the circle area
 * change no data here; they post messages to ShareStateActivity.sendhandler. Call refreshList
 * after the shared data changes so that visible rows are rebound.
 */
package com.lantaria.magpie.share;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaria.magpie.R;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.transfer.CircleProgress;
import com.lantaria.magpie.util.CheckInput;
import com.lantaria.magpie.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class UploadAdapter extends BaseAdapter {
    private static final String TAG="upload_af";

    private Context mContext;
    private List<UploadPackageInfo> mPackageInfos;

    private final int start_status = 1;
    private UploadUtil uploadUtil;
    private FileUtils filetools = new FileUtils();

    /**
     * Keeps the given list by reference, so changes made to it elsewhere show up on the next
     * getCount or getView; the UploadUtil built here is used only to count a package's share
     * circles.
     */
    public UploadAdapter(Context context, List<UploadPackageInfo> mInfos) {
    	Log.i(TAG,"UploadAdapter()");
        mContext = context;
        mPackageInfos = mInfos;
        if (uploadUtil == null)
            uploadUtil = new UploadUtil(context);
    }

    @Override
    public int getCount() {
    	Log.i(TAG,"getCount()="+mPackageInfos.size());
        return mPackageInfos.size();
    }
    @Override
    public Object getItem(int position) {
        return mPackageInfos.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates the row and looks up its children only when no recycled view is passed in; the
        // holder stored as the tag lets later calls skip findViewById.
        if (convertView == null) {
        	viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.sharestate_row_two, null);
            viewHolder.thumbnailImv = (ImageView) convertView.findViewById(R.id.upload_thumbnail);
            viewHolder.thumbnailImv_sound =(ImageView) convertView.findViewById(R.id.upload_thumbnail_shadow);
            viewHolder.mNameText = (TextView) convertView.findViewById(R.id.upload_pfile_name);
            viewHolder.mSizeText = (TextView) convertView.findViewById(R.id.upload_file_size);
            viewHolder.uploadState= (TextView) convertView.findViewById(R.id.up_case_state_tv);
            viewHolder.uploadProgress = (CircleProgress) convertView.findViewById(R.id.upload_file_progress);
            viewHolder.mShareImv = (ImageView) convertView.findViewById(R.id.up_case_state);
            viewHolder.mShareCheck = (ImageView) convertView.findViewById(R.id.up_case_delete_isitempick);
            viewHolder.mSpeedText = (TextView) convertView.findViewById(R.id.upload_file_speed);
            viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearlayout);
            viewHolder.tableLayout = (TableLayout) convertView.findViewById(R.id.tablelayout);
            convertView.setTag(viewHolder);
        } else {
        	viewHolder = (ViewHolder) convertView.getTag();
        }
        // Out-of-range positions, cancelled packages and packages marked sure-delete fall through
        // without binding, so the view is returned showing whatever it showed before.
        if (position >= mPackageInfos.size()) {
            Log.i(TAG,"getview,sorry,can't get data");
        } else {
            final UploadPackageInfo mInfo = mPackageInfos.get(position);
            if (mInfo.UploadStatus == UploadPackageInfo.CANEL || mInfo.sureDelete()) {
            	Log.i(TAG,"getview,ready to delete this item");
            } else {
                final String key = mInfo.getPackageID();
                // The package ID must be a key in both the circle map and the file map before
                // anything is bound.
                if (UploadData.mPackageShareCircleMap.containsKey(mInfo.getPackageID())) {
                    final List<UploadShareCircle> mCircles = UploadData.mPackageShareCircleMap.get(
                            mInfo.getPackageID());
                    // The count comes from UploadUtil, not from mCircles.size(); zero or less
                    // leaves the row unbound.
                    final int rowCount = uploadUtil.getUploadShareCircleCount(mInfo.getPackageID());
                    if (rowCount <= 0) {
                    	Log.i(TAG,"getview,no cs,paName="+mInfo.getPackageName());
                    } else {
                        if (UploadData.mPackageuploadFileMap.containsKey(key)) {
                            ArrayList<HomeShareFileInfo> hsFInfos = UploadData.mPackageuploadFileMap.get(key);
                            long upSize = 0;
                            long totalSize = mInfo.getTotalSize();
                            // The index of the circle now being uploaded to, counted among circles
                            // still uploading; each cancel button's row index is compared with it
                            // to pick the message type.
                            final int downloadCSPosion = mInfo.getCurrentSCircle();
                            Log.i(TAG, "getview,list size="+hsFInfos.size());
                            // Adds bytes done as file size times that file's percent, e.g. a
                            // 2000-byte file at progressint 50 adds 1000; the compound assignment
                            // truncates each sum back to long.
                            for (int i = 0; i < hsFInfos.size(); i++) {
                                HomeShareFileInfo hf = hsFInfos.get(i);
                                upSize += filetools.getFileSize(hf.mFileURL) * hf.progressint * 0.01;
                            }
                            // Percent of the package total, e.g. upSize 1000 of totalSize 4000
                            // gives 25; a zero total leaves 0 instead of dividing by zero.
                            int percent = 0;
                            if (totalSize != 0)
                                percent = (int) (upSize * 100 / totalSize);
                            Log.i(TAG, "getView,percent=" + percent + " ,upSize=" + upSize + " ,totalSize="
                                    + totalSize);
                            // The figure computed from file sizes is held at 99, so 100 appears
                            // only when the package's own progress field reaches 100.
                            if (percent == 100) {
                                percent = 99;
                            }
                            if (mInfo.getProgress() == 100) {
                                percent = 100;
                            }
                            viewHolder.mSizeText.setText(CheckInput.FormatDosageData(upSize)
                                    + "/" + CheckInput.FormatDosageData(totalSize));

                            // name
                            Log.i(TAG, "getView,readay getName");
                            String mInfoString = mInfo.getPackageName().trim().toString();
                            Log.i(TAG, "getView,PackageName=" + mInfoString+" ,statue="+mInfo.UploadStatus);
                            viewHolder.mNameText.setText(mInfoString);
                            // status slogan
                            Log.i(TAG, "getView,readay getStatus");
                            // Each status sets a level on the status drawable and a label: NONE 0,
                            // PAUSE or CANEL 1, START 2, FAIL 3, UPLOAD 4. FAIL, PAUSE and CANEL
                            // hide the size and speed text. Any other value leaves the recycled
                            // row's previous icon and label in place.
                            if(mInfo.UploadStatus == UploadPackageInfo.START) {
                                viewHolder.mSizeText.setVisibility(View.VISIBLE);
                                viewHolder.mSpeedText.setVisibility(View.VISIBLE);
                                viewHolder.mShareImv.setClickable(true);
                                viewHolder.mShareImv.getDrawable().setLevel(2);
                                viewHolder.uploadState.setText(R.string.uploading);
                            } else if(mInfo.UploadStatus == UploadPackageInfo.FAIL) {
                                viewHolder.mSizeText.setVisibility(View.GONE);
                                viewHolder.mSpeedText.setVisibility(View.GONE);
                                viewHolder.mShareImv.getDrawable().setLevel(3);
                                viewHolder.uploadState.setText(R.string.transfer_upload_case_error);
                            } else if(mInfo.UploadStatus == UploadPackageInfo.NONE) {
                                viewHolder.mSizeText.setVisibility(View.VISIBLE);
                                viewHolder.mSpeedText.setVisibility(View.VISIBLE);
                                viewHolder.mShareImv.getDrawable().setLevel(0);
                                viewHolder.uploadState.setText(R.string.transfer_download_case_wait);
                            } else if(mInfo.UploadStatus == UploadPackageInfo.CANEL 
                            		|| mInfo.UploadStatus == UploadPackageInfo.PAUSE ) {
                                viewHolder.mSizeText.setVisibility(View.GONE);
                                viewHolder.mSpeedText.setVisibility(View.GONE);
                                viewHolder.mShareImv.getDrawable().setLevel(1);
                                viewHolder.uploadState.setText(R.string.transfer_download_case_stop);
                            } else if(mInfo.UploadStatus == UploadPackageInfo.UPLOAD) {
                                viewHolder.mSizeText.setVisibility(View.VISIBLE);
                                viewHolder.mSpeedText.setVisibility(View.VISIBLE);

                                viewHolder.mShareImv.getDrawable().setLevel(4);
                                viewHolder.uploadState.setText(R.string.transfer_download_case_finish);
                            }
                            // The sound watermark overlay is hidden for every package.
                            viewHolder.thumbnailImv_sound.setVisibility(View.GONE);
                            viewHolder.thumbnailImv_sound.setBackgroundResource(R.drawable.watermark_voicephoto);
                            // The float speed is truncated to a long before formatting; if the
                            // formatted text already ends in B, only /S is appended, otherwise B/S
                            // is.
                            long speed = (long) mInfo.getUploadSpeed();
                            String sp = (String) CheckInput.FormatDosageData(speed);
                            if(sp.endsWith("B")){
                                sp += "/S";
                            }else{
                                sp += "B/S";
                            }
                            viewHolder.mSpeedText.setText(sp);
                            // progress
                            viewHolder.uploadProgress.setMainProgress(percent);
                            // While the activity's static delete-popup flag is set, the status
                            // icon is replaced by a check mark whose drawable level is 1 for a
                            // package marked for deletion and 0 otherwise.
                            if (ShareStateActivity.isDelete_popupWindow) {
                                viewHolder.mShareImv.setVisibility(View.GONE);
                                viewHolder.mShareCheck.setVisibility(View.VISIBLE);
                                if (mInfo.isIfDelete())
                                    viewHolder.mShareCheck.getDrawable().setLevel(1);
                                else
                                    viewHolder.mShareCheck.getDrawable().setLevel(0);
                            } else {
                                viewHolder.mShareImv.setVisibility(View.VISIBLE);
                                viewHolder.mShareCheck.setVisibility(View.GONE);
                            }
                            // The package's own isCircleShow flag decides whether the circle area
                            // is expanded.
                            if (mInfo.isCircleShow()) {
                            	Log.i(TAG,"--circle.VISIBLE--");
                                viewHolder.linearLayout.setVisibility(View.VISIBLE);
                            } else {
                            	Log.i(TAG,"--circle.GONE--");
                                viewHolder.linearLayout.setVisibility(View.GONE);
                            }
                            // A recycled row still holds the circle rows built for its previous
                            // package, so they are cleared before rebuilding.
                            viewHolder.tableLayout.removeAllViews();
                        	//add shareCircle to row,the row only about the shareCircle named tempcircleName.
                            int clickRowIndex= -1;
                            for (int i = 0; i < mCircles.size(); i++) {
                            	int circleSize=mCircles.size();
                                if (i >= circleSize) {
                                	Log.i(TAG,"--rowCount,sorry i is bigger than count");
                                	viewHolder.linearLayout.setVisibility(View.GONE);
                                    break;
                                }
                             
                            UploadShareCircle upShareC = mCircles.get(i);
                            // Circles whose isUpload is false get no row at all.
                            if (upShareC.isUpload()) {
                                clickRowIndex++;
                                // Copied into finals so that each click listener captures this
                                // row's values instead of loop variables.
                                final int clickRow=clickRowIndex;
                            	final String tempcircleName=upShareC.getShareCircleName();
                                TableRow row = new TableRow(mContext);
                                row.setLayoutParams(new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                row.setPadding(4, 6, 4, 6);
                                row.setGravity(Gravity.RIGHT);
                                TextView txtinfo = new TextView(mContext);
                                txtinfo.setText(mContext.getResources().getString(R.string.uploadto));
                                txtinfo.setTextSize(14);
                                txtinfo.setTextColor(Color.BLACK);
                                txtinfo.setPadding(6, 0, 0, 0);
                                txtinfo.setWidth(200);
                                txtinfo.setGravity(Gravity.LEFT);
                                // The "upload to" label shows only beside the first list entry;
                                // later labels are INVISIBLE rather than GONE, so they keep the
                                // 200-pixel column and the circle names line up beneath it.
                                if (i == 0)
                                    txtinfo.setVisibility(View.VISIBLE);
                                else
                                    txtinfo.setVisibility(View.INVISIBLE);
                                row.addView(txtinfo);
                                TextView txt = new TextView(mContext);
                                String circleName = tempcircleName;
                                // Names of 16 or more characters keep their first 15 plus "...",
                                // e.g. a 20-character name becomes 15 characters and "..."; the
                                // single-line END ellipsis also trims anything still too wide for
                                // 400 pixels.
                                if (tempcircleName.length() >= 16) {
                                    circleName = tempcircleName.substring(0, 15) + "...";
                                }
                                Log.i(TAG, "--rowCount=" + Integer.toString(i) + ",+circleName=" + circleName);
                                txt.setText(circleName);
                                txt.setTextSize(14);
                                txt.setWidth(400);
                                txt.setTextColor(Color.BLACK);
                                txt.setHeight(70);
                                txt.setSingleLine();
                                txt.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                                txt.setGravity(Gravity.LEFT);
                                row.addView(txt);
                                Button button = new Button(mContext);
                                button.setText(mContext.getString(R.string.uploadcancel));
                                button.setHeight(25);
                                button.setTextSize(15);
                                button.setBackgroundResource(R.drawable.button_yellow_hover);
                                // Not focusable, so the button does not take focus away from its
                                // list row while it still receives clicks.
                                button.setFocusable(false);
                                button.setClickable(true);
                                button.setTextColor(Color.WHITE);
                                button.setPadding(6, 6, 6, 6);
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    	String s=" click,Row->"+clickRow;
                                    	Log.i(TAG, "click cancel uptoShareC,row="+clickRow);
                                    	// The payload is a String array of adapter position, row
                                    	// index among uploading circles, and circle name. The
                                    	// current circle and the others go out as different types,
                                    	// CANCEL_SC_CURRENT and CANCEL_SC, and nothing is sent
                                    	// while the handler is null.
                                    	String[] positions = {String.valueOf(position),String.valueOf(clickRow),tempcircleName};
                                         //shareCircle Cancel
                                         if (clickRow == downloadCSPosion) {
                                        	//current shareCircle Cancel.
                                         	if (ShareStateActivity.sendhandler != null) {
                                                Message message = ShareStateActivity.sendhandler.obtainMessage();
                                                message.what = ShareStateActivity.CANCEL_SC_CURRENT;
                                                message.obj = positions;
                                                message.sendToTarget();
                                            }
                                        } else {
                                        	//others shareCircle Cancel
                                            if (ShareStateActivity.sendhandler != null) {
                                                Message message = ShareStateActivity.sendhandler.obtainMessage();
                                                message.what = ShareStateActivity.CANCEL_SC;
                                                message.obj = positions;
                                                message.sendToTarget();
                                            }
                                        }
                                    }
                                });
                                // Posts SC_CLICK with this row's adapter position, boxed as an
                                // Integer, as the message object.
                                viewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // hide the share circle list of this item
                                        Message message = ShareStateActivity.sendhandler.obtainMessage();
                                        message.what = ShareStateActivity.SC_CLICK;
                                        message.obj = position;
                                        message.sendToTarget();
                                    }
                                });
                                row.addView(button);
                                viewHolder.tableLayout.addView(row, new TableLayout.LayoutParams(
                                    android.widget.TableLayout.LayoutParams.FILL_PARENT,
                                    android.widget.TableLayout.LayoutParams.WRAP_CONTENT));
                                //add several textview,just make them to white:
                                TableRow row2 = new TableRow(mContext);
                                row2.setLayoutParams(new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                TextView view = new TextView(mContext);
                                view.setBackgroundColor(Color.WHITE);
                                view.setHeight(1);
                                view.setText("");
                                row2.addView(view);
                                TextView view1 = new TextView(mContext);
                                view1.setBackgroundColor(Color.WHITE);
                                view1.setHeight(1);
                                view1.setText("");
                                row2.addView(view1);
                                TextView view2 = new TextView(mContext);
                                view2.setBackgroundColor(Color.WHITE);
                                view2.setHeight(1);
                                view2.setText("");
                                row2.addView(view2);
                                viewHolder.tableLayout.addView(row2, new TableLayout.LayoutParams(
                                    android.widget.TableLayout.LayoutParams.FILL_PARENT,
                                    android.widget.TableLayout.LayoutParams.WRAP_CONTENT));
                                //add circle end
                            }
                        }
                            // An empty circle list hides the circle area even when isCircleShow is
                            // true.
                            if (mCircles.size() <= 0) {
                            	 viewHolder.linearLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                	Log.i(TAG, "--adapter,don't have sc key--");
                }}
        }
        return convertView;
    }

    private void showToast(Context mContext, String warn) {
    	Log.i(TAG, warn);
       Toast.makeText(mContext, warn, Toast.LENGTH_SHORT).show();
    }
    /**
     * Rebinds the visible rows from the current list and shared maps; needed after any of them
     * change.
     */
    public void refreshList() {
        notifyDataSetChanged();
    }
    /**
     * Holds one inflated row's child views, stored as the row's tag so a recycled row needs no
     * lookups.
     */
    class ViewHolder {
        private ImageView thumbnailImv,thumbnailImv_sound,mShareImv;
        private ImageView mShareCheck;
        private TextView mNameText, mSizeText,uploadState;
        private TextView mSpeedText;
        private CircleProgress uploadProgress;
        private TableLayout tableLayout;
        private LinearLayout linearLayout;
    }
}
