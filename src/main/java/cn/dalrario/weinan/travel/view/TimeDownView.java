/*
 * A RelativeLayout that shows a day/hour/minute/second countdown from a four-element array.
 * setTimes loads the starting values, and run() is a Runnable that each time calls computeTime,
 * writes the zero-padded hour, minute and second, then reposts itself one second later. The count
 * changes only while the run flag is true, but the one-second reposting goes on either way. Once
 * the day count is used up (tag set) and hours, minutes and seconds reach zero, the
 * ClockListener's timeEnd is called.
 */
package cn.dalrario.weinan.travel.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dalrario.weinan.travel.R;

public class TimeDownView extends RelativeLayout implements Runnable {
   
    
    private TextView timedown_day,timedown_hour,timedown_min,timedown_second;
    private Paint mPaint;
    /**
     * tag means no days remain and the day field is hidden, and it gates timeEnd; run gates
     * whether computeTime changes the count.
     */
    private boolean tag,run=false;
    private long msecond, mmin, mhour, mday;  // 秒、分、时、天
    private long[] times;
    private ClockListener mClockListener ;
    
    public TimeDownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public TimeDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TimeDownView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
    	inflate(context, R.layout.daojishi, this);
    	timedown_day = (TextView) findViewById(R.id.day);
        timedown_hour = (TextView) findViewById(R.id.hour);
        timedown_min = (TextView) findViewById(R.id.minute);
        timedown_second = (TextView) findViewById(R.id.second);
        mPaint = new Paint();
    }

    public long[] getTimes() {
		return times;
	}

	/**
	 * times needs at least four elements in the order day, hour, minute, second; a zero day hides
	 * the day field and sets tag at once.
	 */
	public void setTimes(long[] times) {
		
		this.times = times;
		
		mday = times[0];
        if(mday == 0){
        	tag = true;
        	timedown_day.setVisibility(View.GONE);
        }
		mhour = times[1];
		mmin = times[2];
		msecond = times[3];
		
		
		
	}
    
	/**
	 * Example of a full borrow: 1 day 00:00:00 makes seconds -1, then minutes -1 becoming 59, then
	 * hours -1; since mday is 1 and tag is unset, the day field is hidden, hours become 23 and
	 * mday 0, giving 0 days 23:59:59.
	 */
	private void computeTime() {
		if(run){
			
			msecond--;
			// Fires on the tick where seconds reach zero, so a listener must be set before that
			// tick once tag is set.
			if(msecond ==0 && mmin == 0 && mhour == 0 && tag)
			{
				mClockListener.timeEnd();
			}
	        else if(msecond < 0) {
	            // 秒倒转到59
	            mmin--;
	            msecond = 59;
	            if(mmin < 0) {
	                // 分钟到0
	                mmin = 59;
	                mhour--;
	                // Hours borrow from days. The borrow of the last day hides the day field and
	                // sets tag.
	                if(mhour < 0) {
	                    // 小时到0
	                	if(!tag && mday == 1){
	                		tag = true;
	                		timedown_day.setVisibility(View.GONE);
	                	}
	                    mhour =23;
	                    mday--;
	                   
	                }
	            }
	        }
		}
        
    }
	
	public boolean isRun() {
		return run;
	}

	public void setRun(boolean run) {
		this.run = run;
	}

	/**
	 * Pads one-digit values to two characters, for example "7" to "07", while "12" stays as is.
	 */
	private static String timeStrFormat(String timeStr) {    // 一位数补零
        switch(timeStr.length()) {
        case 1:
            timeStr = "0" + timeStr;
        default:
            break;
        }
        return timeStr;
    }
 
	public void run() {
		
		computeTime();
        String day=""+mday;  
        String hour=""+mhour+"小时";  
        String min=""+mmin+"分钟";  
        String  second=""+msecond+"秒"; 
       
        
       String str = "还剩"+day+"天" + hour + min +  second;
        
         
       timedown_hour.setText(timeStrFormat(""+mhour));
       timedown_min.setText(timeStrFormat(""+mmin));
       timedown_second.setText(timeStrFormat(""+msecond));
        
        // Reschedules on this view's handler, so ticks keep coming about every second until
        // callbacks are removed.
        postDelayed(this, 1000);
	}
	
	public interface ClockListener{
	
		 public void timeEnd();
		 public void remainFiveMinutes();
	}

	public void setClockListener(ClockListener clockListener){
		mClockListener = clockListener;
	}

	
}
