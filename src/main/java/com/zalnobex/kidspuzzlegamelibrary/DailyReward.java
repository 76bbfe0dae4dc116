/*
 * Background check that grants at most one reward per 24 hours, measured by network time rather
 * than the device clock. doInBackground asks an SNTP server for the time, compares it with the
 * last grant time kept in Prefs, and records a new grant. onPostExecute then reports the decision
 * to the listener on the UI thread, adding the days left to a target date when one was given.
 * networkTime carries the fetched time between those two steps.
 */
package com.zalnobex.kidspuzzlegamelibrary;

import android.os.AsyncTask;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DailyReward extends AsyncTask<Void, Void, Boolean> {

	
    public interface DailyRewardListener {
    	
    	  public void giveDailyAward(boolean giveReward, int daysTo);
    	
    	 }	

    private static final String DAILY_REWARD_KEY = "daily_reward_time";
    
    private static final String SNTP_SERVER = "0.us.pool.ntp.org";
    private static final int SERVER_TIMEOUT = 8000;
    
    private static final long OneDayMS = 86400000; //1 day = 24*60*60*1000 = 86,400,000 milliseconds

    private Prefs pref; 
    int retry;
    DailyRewardListener dailyRewardListener;
    long networkTime = 0;
    private long daysToDate = 0;
    
    public DailyReward(Prefs prefIn, int retryIn, DailyRewardListener aListener , long daysToDateIn) {
        super();
    	pref = prefIn;
    	retry = retryIn;
    	dailyRewardListener = aListener;
    	daysToDate = daysToDateIn;
    }
    
    
    

    private boolean giveDailyReward(){
    	boolean giveReward = false;
        long oldNetworkTimeMS = 0;
 
      // Zero here means every SNTP attempt failed; then no reward is given and nothing is stored.
      long newNetworkTimeMS = getTime(retry);
      
       if(newNetworkTimeMS != 0) { //success
    	   networkTime = newNetworkTimeMS;
    	   oldNetworkTimeMS = pref.ReadLong(DAILY_REWARD_KEY);  //zero if first time
    	   
    	   if (oldNetworkTimeMS == 0){
    		   pref.WriteLong(DAILY_REWARD_KEY, newNetworkTimeMS);
    		   giveReward = true;
    	   }else{
    		 //how many days have past?
    		   if ( ( newNetworkTimeMS - oldNetworkTimeMS) >= OneDayMS ){
    			   // Measured from the last grant, not the last check. A grant at 10:00 and a
    			   // check at 09:59 the next day differ by 86,340,000 ms, so no reward is given.
    			   pref.WriteLong(DAILY_REWARD_KEY, newNetworkTimeMS);
    			   giveReward = true;
    		   }
    		   
    	   }
       }
    	   
    	return giveReward;
    }
    
    
    /**
     * One first attempt plus up to retries more, each waiting up to SERVER_TIMEOUT. With retries 2
     * that is at most three requests, about 24 s, and 0 is returned if all fail.
     */
    public long getTime( int retries ){
        int timeoutCounter = 0;
        long sntpTime = getSNTPTime(SERVER_TIMEOUT);


        // The post-increment compares the counter before it grows, allowing exactly retries extra
        // calls.
        while ( sntpTime == 0 && timeoutCounter++ < retries ){
              sntpTime = getSNTPTime(SERVER_TIMEOUT);
        }
        
        
        return sntpTime;
    	
    }
    
    
	private static long getSNTPTime(int timeout){
    	long sntpTime = 0;
    	SntpClient sntpClient = new SntpClient();
        // Zero stays the failure value when the request does not succeed.
        if( sntpClient.requestTime(SNTP_SERVER , timeout) ) {

        	sntpTime = sntpClient.getNtpTime();
        	
		   	  // Formatting is only for the debug log; any exception there is swallowed and the
		   	  // returned time is unaffected.
		   	  Calendar calendar = Calendar.getInstance();
			   
		   	  try{
			      calendar.setTimeInMillis(sntpTime);
			      SimpleDateFormat sdf = new SimpleDateFormat();
			   	  String dateFromNtpServer = sdf.format(calendar.getTime());	  
			   	  Log.d("Time from SNTP", dateFromNtpServer);
		   	  }catch (Exception e){
		   	  }
        }


        
         return sntpTime;
   
    }
    
	
   @Override
   protected Boolean doInBackground(Void... params) {
      // Runs off the UI thread because the network calls block.
      return giveDailyReward();
   }

    @Override
    protected void onPostExecute (Boolean giveAward) {

       super.onPostExecute(giveAward);
       int days = -1;
        
       // days stays -1 unless a target date was supplied.
       if (daysToDate > 0) {
    	  days = daysTo(networkTime, daysToDate);
       }
        
       if (dailyRewardListener != null){
    	   dailyRewardListener.giveDailyAward(giveAward, days);
       }

    }

	
	
	/**
	 * Counts a partial day as a whole one: a target 1.5 days ahead gives 1 + 1 = 2, a past date
	 * gives 0, and a zero input, such as a failed time fetch, gives -1.
	 */
	private int daysTo (long fromDate, long toDate){
		  int days = -1;
		      if (fromDate != 0 && toDate != 0) {
			      long diff = toDate - fromDate;
			      days = diff >= 0 ? (int)(diff / OneDayMS) + 1 : 0  ;
		      }
		      return days;
	  }

	
	
	

}
