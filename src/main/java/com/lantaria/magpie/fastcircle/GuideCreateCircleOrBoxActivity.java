/*
 * Shows a title-less guide screen with one button. Tapping it asks GuideAfterRegisterActivity,
 * through that activity's static handler, to start loading its circle, and then this screen
 * closes.
 */
package com.lantaria.magpie.fastcircle;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.lantaria.magpie.R;

public class GuideCreateCircleOrBoxActivity extends Activity
{
    
    private Button guideStudyButton = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView; Android throws if a window feature is requested
        // after the content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fastcircle_toast_study);
        
        guideStudyButton = (Button)findViewById(R.id.nocirclr_add);
        
        guideStudyButton.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // The handler is null once the registering screen has been destroyed. In that case
                // the button only closes this guide.
                if (GuideAfterRegisterActivity.fastCircleHandler != null)
                {
                    GuideAfterRegisterActivity.fastCircleHandler.sendEmptyMessage(GuideAfterRegisterActivity.FASTCIRCLR_REFRESH_START);
                }
                
                GuideCreateCircleOrBoxActivity.this.finish();
            }
        });
    }
    
}
