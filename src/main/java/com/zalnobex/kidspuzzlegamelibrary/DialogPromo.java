package com.zalnobex.kidspuzzlegamelibrary;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.Collections;
import java.util.List;

/**
 * Shows one promo item per call in the exit dialog, rotating through items and keeping the
 * position in prefs.
 */
public class DialogPromo {
		  
	static final String CURRENT_ITEM_INDEX_STR = "current_item_index";
		
	private FragmentActivity activity;
	private Prefs prefs;
	int currentItemIndex = -1;
	
	public List<PromoItem> items;
		
	/**
	 * Static, so every ExitDialog uses the listener of the most recently built DialogPromo.
	 */
	static BaseDialog.BaseDialogInterface baseDialogInterface;
	public PromoItem CurrentPromoItem = null;
	

	public DialogPromo (FragmentActivity activityIn, BaseDialog.BaseDialogInterface listener, Prefs prefsIn, List<PromoItem> itemsIn) {

		activity = activityIn;
		prefs = prefsIn;
	    // Defaults to -1, so the first showDialog picks item 0.
	    currentItemIndex = prefs.ReadInt(CURRENT_ITEM_INDEX_STR, -1);
		items = itemsIn;
		baseDialogInterface = listener;
			
	}

	/**
	 * Reorders items, which changes what each index picks, so call it before showDialog.
	 */
	public void sortItemsByMonth(int currentMonth){
	  //Items earlier than the current month move into the next year.
		 
	  //Adjust to the right month
	  for (PromoItem item : items){
	   // Example for currentMonth 5: month 4 becomes 16, month 0 becomes 12, months 8 and 12 stay.
	   // Month 0 reaches 144 only when currentMonth is 0 or below. Items are changed in place.
	   if(item.month < currentMonth ){   //4 < 5
	     item.month += 12;
	    }
	   if (item.month == 0){
	      item.month += 144;   
	    }
	  }
	        
	  //sort all items and move the smaller numbers to the front 
	  Collections.sort(items);
	            
	 }
	 
			
	 
	 public void showDialog() {
		// For a missing or empty list nothing is shown and the stored index is left as it was.
		if (items == null || items.size() == 0) {
			return;
		}
			        
	  String DIALOG_TAG = "exit_dialog";
			        
			    	    
	  //Choose the next item index
	  if (++currentItemIndex > items.size() -1 ){
		 currentItemIndex = 0;
	  }
	            
	  // The index wraps to 0 past the last item, also when a stored index exceeds a shorter list.
	  // It is saved before showing, so the rotation carries over to the next launch.
	  prefs.WriteInt(CURRENT_ITEM_INDEX_STR, currentItemIndex);

	  CurrentPromoItem = items.get(currentItemIndex);
	  DialogFragment newFragment = ExitDialog.newInstance(activity, CurrentPromoItem);
	  newFragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogTheme);
	  newFragment.show(activity.getSupportFragmentManager(), DIALOG_TAG);
	 
	    
	 }
		  	 
	 
	 public static class ExitDialog extends  BaseDialog{
	   
		 static final String PROMO_ITEM_STR = "promo_item";
		 PromoItem CurrentPromoItem = null;
		 
		 /**
		  * Also sets the static baseActivity that both buttons use. The item also goes into the
		  * arguments, so a dialog that the system rebuilds shows it again.
		  */
		 static ExitDialog newInstance(FragmentActivity activityIn, PromoItem promoItemIn) {
		              
			 baseActivity = activityIn;
			 ExitDialog f = new ExitDialog();
			 
			 f.CurrentPromoItem = promoItemIn;
			 f.setArguments(new Bundle());
			 f.getArguments().putSerializable(PROMO_ITEM_STR, promoItemIn);
			 
			 return f;
		 }
		
		 
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
		  Bundle savedInstanceState) {

		  // A rebuilt dialog reads its item back and acts on the activity that now holds it.
		  CurrentPromoItem = (PromoItem) getArguments().getSerializable(PROMO_ITEM_STR);
		  baseActivity = getActivity();
		  // The alpha byte is 00, so the dialog background is fully transparent.
		  final int lowAlphaColor = 0x0000AEEE;
		  View v = inflater.inflate(R.layout.dialog_exit, container,false);
        
		  TextView tv = (TextView) v.findViewById(R.id.txtTitle);
		  tv.setText(R.string.dialog_exit);
		  
		  tv.append("\n\n\n" + CurrentPromoItem.name);
		  
		  if ( tv != null ){
			  tv.setTypeface(tf);
		  }

		  ImageView imgTitle = (ImageView) v.findViewById(R.id.imgTitle);
		  imgTitle.setBackgroundResource(CurrentPromoItem.imageId);
		            
		  Button buttonYes, buttonNotNow;
		     
		  buttonYes = (Button) v.findViewById(R.id.btnYes);
		  buttonNotNow = (Button) v.findViewById(R.id.btnNotNow);
		    
		    
		  buttonYes.setOnClickListener(new View.OnClickListener(){
		  @Override
		    public void onClick(View v) {
			  dismiss();
							  	            
			  //Remove and call on create again -  current_item_index
			  DialogPromo.removeDialog(CURRENT_ITEM_INDEX_STR, baseActivity);
		            
		      //Log
		      FlurryAgent.logEvent("ExitDialogYes");
		            
		      // Opens the item's store entry through the shared listener.
		      baseDialogInterface.openInStore(CurrentPromoItem.packageName);
		     }
		   });
		        
		  buttonNotNow.setOnClickListener(new View.OnClickListener(){
			  @Override
			  public void onClick(View v) {
				  dismiss();
					            
				  //Remove and call on create again -  current_item_index
				  DialogPromo.removeDialog(CURRENT_ITEM_INDEX_STR, baseActivity);
					  // Not now leaves the app by finishing the activity.
					  baseActivity.finish();
			      
					//Log
			        FlurryAgent.logEvent("ExitDialogNo");
					            
			    }
			  });
			            
		  v.setBackgroundDrawable(new ColorDrawable( lowAlphaColor));
			            
		  return v;
		 }
		    	    	    
		    
		@Override
		public void onDestroyView() {
		  super.onDestroyView();
		                   
		}
		    
	 }

	    

	 //Removes the fragment with the given tag, if present, and commits the transaction.
	 public static FragmentTransaction removeDialog(String DIALOG_TAG, FragmentActivity baseActivityIn){
		   FragmentTransaction ft = baseActivityIn.getSupportFragmentManager().beginTransaction();
		   Fragment prev = baseActivityIn.getSupportFragmentManager().findFragmentByTag(DIALOG_TAG);
		   
		   if (prev != null) {
			   ft.remove(prev);
		   }
		   
		   
		   // The transaction joins the back stack even when no fragment was found; commit runs
		   // asynchronously.
		   ft.addToBackStack(null);
		   ft.commit();
		   
		   return ft;   
		   
	 	}
		  
	 
}
