/*
 * Fragment base whose onCreateView returns null, so a subclass that does not override it shows no
 * view.
 */
package com.library.android.widget.basic.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 基础Fragment
 */
public class BasicFragment extends Fragment {

	/**
	 * 默认不提供视图(返回null),由子类自行加载布局
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}
}
