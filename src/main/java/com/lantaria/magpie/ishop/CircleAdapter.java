/*
 * Shows a list of HSPickInfo entries as rows, each with a name, the remaining data amount and a
 * picked or unpicked marker. getView reuses recycled rows through a Holder kept in the view tag.
 * FormatDosageData turns the remaining bytes into GB, MB, KB or bytes, and the amount is coloured
 * by a 100 MB threshold. refresh lets the owner redraw the rows after it changes the pick flags or
 * amounts in the shared list.
 */
package com.lantaria.magpie.ishop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantaria.magpie.HSPickInfo;
import com.lantaria.magpie.R;
import com.lantaria.magpie.log.Log;

import java.util.ArrayList;

public class CircleAdapter extends BaseAdapter {

    private ArrayList<HSPickInfo> mList = null;
    private Context context = null;
    private String TAG = "CircleAdapter";
    private String cnString = null;

    class Holder {
        private TextView mNameTv;
        private ImageView mPickImv;
        private ImageView mNoPickImv;
        private TextView mVolume;
        private FrameLayout mPickImgFrameLayout;
    }

    /**
     * Holds the caller's list by reference, so edits to it appear after refresh.
     */
    public CircleAdapter(Context context, ArrayList<HSPickInfo> list) {
        this.context = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.shoping_cricle_lvrow2, null);
            holder = new Holder();
            Log.i(TAG, " new holder--");
            holder.mVolume = (TextView)convertView.findViewById(R.id.letvshareing_volume);
            holder.mNameTv = (TextView) convertView
                    .findViewById(R.id.letvshareing_tv_name);
            Log.i(TAG, " new holder findViewById--");
            holder.mPickImv = (ImageView) convertView
                    .findViewById(R.id.letvshareing_ibv_check);
            holder.mNoPickImv = (ImageView) convertView
                    .findViewById(R.id.letvshareing_ibv);
            holder.mPickImgFrameLayout = (FrameLayout) convertView
                    .findViewById(R.id.letvshareing_ibv_linearlayout);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        String letvname = mList.get(position).getName();
        Log.d(TAG, "?\ufffd\u4eab\u89c6\ufffd?" + letvname);
        holder.mNameTv.setText(letvname);

        // This is a boxed Boolean that the comparison below unboxes, so each entry's pick flag
        // must be non-null.
        Boolean isPick = mList.get(position).getIsPick();
        Log.d(TAG, "?\ufffd\u5426?\ufffd\ufffd?" + Boolean.toString(isPick));
        
        // The prefix is read from resources again on every bind and joined to the formatted
        // amount, as prefix + "1.50 MB".
        cnString= context.getResources().getString(R.string.letv_shareing_yu);
        holder.mVolume.setText(cnString + FormatDosageData(mList.get(position).getAvailableDosage()));
        
        // less than 100 MB left is shown in red
        if (mList.get(position).getAvailableDosage() < 1024l*1024*100) {
            // The threshold is 104857600 bytes (100 × 1024 × 1024). Both branches set a colour
            // because a recycled row may still carry the other one.
            holder.mVolume.setTextColor(0xFFFF0000);
        }else {
            holder.mVolume.setTextColor(0xFF666666);
        }
        
        // Exactly one marker image is visible: the check image when the entry is picked, the plain
        // one when it is not. Both visibilities are set every time, for the same recycling reason.
        if (isPick == false) {
            holder.mPickImv.setVisibility(View.GONE);
            holder.mNoPickImv.setVisibility(View.VISIBLE);
        } else {
            holder.mPickImv.setVisibility(View.VISIBLE);
            holder.mNoPickImv.setVisibility(View.GONE);
        }
        convertView.setBackgroundResource(R.drawable.button_white1);
        return convertView;
    }

    public void refresh() {
        notifyDataSetChanged();
    }
    
    /**
     * Picks the largest unit of which the value holds at least one whole. For 1572864 bytes the GB
     * step gives 0 and the MB step gives 1, so 1572864 / 1048576 = 1.5 prints "1.50 MB". Values
     * under 1024 print as a whole number followed by " Byte". The two-decimal format uses the
     * default locale, so the decimal separator can differ.
     */
    private String FormatDosageData(long mData){
        if (mData / (1024 * 1024 * 1024) > 0) {
            return  String.format("%1.2f", (float)(mData / (1024.0 * 1024 * 1024) )) + " GB";
        } else if (mData / (1024 * 1024) > 0) {
            return String.format("%1.2f", (float) (mData / (1024.0 * 1024) )) + " MB";
        } else if (mData / 1024 > 0) {
            return String.format("%1.2f", (float) (mData / (1024.0) )) + " KB";
        } else {
            return Long.toString(mData) + " Byte";
        }
    }

}
