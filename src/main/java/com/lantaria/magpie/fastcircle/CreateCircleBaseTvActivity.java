/*
 * Shows a screen with a count taken from the launching intent and two buttons, each of which opens
 * a different creation screen and then closes this one. onCreate reads the "createcirclrsum" extra
 * before it calls initView, because initView uses that field to fill in the remaining-count text.
 * All three clickable views share one onClick, which dispatches on the view id.
 */
package com.lantaria.magpie.fastcircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantaria.magpie.R;
import com.lantaria.magpie.log.Log;
import com.lantaria.magpie.sharecircle.CreateCircleActivity;

public class CreateCircleBaseTvActivity extends Activity implements View.OnClickListener
{
    private ImageView fastCreateBack = null;
    
    private TextView circleSumRemind = null;
    
    private Button creatCirclewithTvButton = null;
    
    private Button createCircleNoTvButton = null;
    
    private int createCirclrSum = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fasrcircle_new_activity);
        // If the extra is missing, the value is 0, so the remaining-count text below shows "10".
        createCirclrSum = getIntent().getIntExtra("createcirclrsum", 0);
        Log.i("villiom", "createCirclrSum : " + createCirclrSum);
        initView();
    }
    
    private void initView()
    {
        fastCreateBack = (ImageView)findViewById(R.id.newfast_circle_title_back);
        circleSumRemind = (TextView)findViewById(R.id.newcreat_fastcircle_remind);
        
        creatCirclewithTvButton = (Button)findViewById(R.id.fastcircle_hastv_send);
        createCircleNoTvButton = (Button)findViewById(R.id.fastcircle_create_notv_send);
        
        // Shows 10 minus the passed count as a string. For example, an extra of 3 shows "7", and
        // an extra of 12 shows "-2".
        circleSumRemind.setText(String.valueOf(10 - createCirclrSum));
        
        fastCreateBack.setOnClickListener(this);
        creatCirclewithTvButton.setOnClickListener(this);
        createCircleNoTvButton.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.newfast_circle_title_back:
                finish();
                break;
            
            // Both creation buttons start their target with no extras and then finish this
            // activity. Pressing back on the target screen therefore returns to whatever was below
            // this one, not to this screen.
            case R.id.fastcircle_hastv_send:
                Intent creatCircleIntent = new Intent();
                creatCircleIntent.setClass(CreateCircleBaseTvActivity.this, CreateCircleActivity.class);
                startActivity(creatCircleIntent);
                finish();
                break;
            
            case R.id.fastcircle_create_notv_send:
                Intent creatCircleNoTvIntent = new Intent();
                creatCircleNoTvIntent.setClass(CreateCircleBaseTvActivity.this, FastCircleCreateSettingActivity.class);
                startActivity(creatCircleNoTvIntent);
                finish();
                break;
            
            default:
                break;
        }
    }
}
