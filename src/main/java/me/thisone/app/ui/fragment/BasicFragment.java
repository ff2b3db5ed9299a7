/*
 * Base support Fragment that logs each lifecycle callback with the instance it belongs to, and
 * cancels pending tips through TipsUtil in onDestroy. Subclasses fill umController, which stays
 * null here.
 */
package me.thisone.app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.socialize.UMShareAPI;

import java.lang.ref.WeakReference;

import me.thisone.app.util.TipsUtil;

/** 
* This class is the abstract super class of various kinds of Fragment
*/
public abstract class BasicFragment extends Fragment {
	/**
	 * The simple name of this class, so every subclass logs under the same tag and the instance
	 * text tells them apart.
	 */
	public static final String TAG = BasicFragment.class.getSimpleName();
	
	/** umengAPI */
	protected WeakReference<UMShareAPI> umController = null;
	/** 
	 * Constructor for fragment
	 */
	public BasicFragment() {
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		Log.d(TAG, this + " : onCreate");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Context context) {
		Log.d(TAG, this + " : onAttach");
		super.onAttach(context);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Log.d(TAG, this + " : onCreateView");
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, this + " : onStart");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, this + " : onResume");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, this + " : onPause");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, this + " : onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs after the superclass teardown for every subclass that does not override onDestroy.
		TipsUtil.cancelTips();
		Log.d(TAG, this + " : onDestroy");
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		Log.d(TAG, this + " : onDetach");
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(TAG, this + " : onDestroyView");
	}
	
}
