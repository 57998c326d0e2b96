package br.com.pelnovel.krondroid.activities.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.pelnovel.krondroid.util.KLog;

/**
 * Base of the screens shown inside FragmentActivity. Each newInstance puts "ArgumentTag" (the log
 * tag) and "ArgumentLayout" (the layout to inflate) into the arguments; the lifecycle callbacks
 * below hand over to the hooks that every screen implements.
 * 
 * Errors in the hooks are logged rather than rethrown, so a failure leaves a partly built screen
 * instead of crashing. A screen whose resume() touches menu items before the menu exists relies on
 * this: onCreateOptionsMenu runs that code again once the items are there.
 */
public abstract class KFragment extends Fragment {
	
	private String TAG = "KFragment ";
	
	/** Runs in onCreate, before the views exist. */
	protected abstract void init();
	
	/** Runs in onCreateView with the inflated layout, to look up the screen's views. */
	protected abstract void instanceViews(View v);
	
	protected abstract void resume();
	
	protected abstract void pause();
	
	protected abstract void destroy();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			
			TAG = getArguments().getString("ArgumentTag");
			
			init();
			
		}catch(Exception e){
			KLog.e(TAG+"onCreate()", e.getMessage());
		}
	}
	
	/**
	 * Inflates the layout whose id is in the argument "ArgumentLayout". The view is returned even
	 * when instanceViews fails, so the screen still shows.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;
		try{
			v = inflater.inflate(getArguments().getInt("ArgumentLayout"), container, false);
			
			instanceViews(v);
			
		}catch(Exception e){
			KLog.e(TAG+"onCreateView()", e.getMessage());
		}
		return v;
	}
	
	@Override
	public void onResume(){
		try{
			super.onResume();
			
			resume();
			
		}catch(Exception e){
			KLog.e(TAG+"onResume()", e.getMessage());
		}
	}
	
	@Override
	public void onPause(){
		try{
			super.onPause();
			
			pause();
			
		}catch(Exception e){
			KLog.e(TAG+"onPause()", e.getMessage());
		}
	}
	
	@Override
	public void onDestroy(){
		try{
			super.onDestroy();
			
			destroy();
			
		}catch(Exception e){
			KLog.e(TAG+"onDestroy()", e.getMessage());
		}
	}
}
