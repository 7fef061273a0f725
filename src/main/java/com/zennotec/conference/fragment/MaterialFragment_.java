/*
 * Subclass of MaterialFragment that binds the material screen's views, click handlers, a broadcast
 * receiver and activity results to the parent's fields and methods. onCreate briefly installs this
 * fragment's own notifier so that init_ registers the fragment as its view-change listener, and it
 * also adds the "socket.broad.cast" action to the filter. The receiver is registered on the host
 * activity in onCreate and unregistered in onDestroy, and it forwards each intent to
 * socketBroadcast. After the view exists, onViewCreated fires the notifier, and onViewChanged then
 * looks up views by id, attaches click listeners and calls afterViews. onDestroyView drops all of
 * those view references.
 */
package com.zennotec.conference.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennotec.yhy.bf.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MaterialFragment_ extends MaterialFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final IntentFilter intentFilter1_ = new IntentFilter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored at the end, so the listener registration in init_
        // lands only on this fragment's notifier and not on the notifier of any enclosing
        // component.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);

        // This happens in onCreate rather than onCreateView, so the receiver stays registered
        // while the view is destroyed and re-created.
        getActivity().registerReceiver(socketBroadcastReceiver_, intentFilter1_);

        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so every lookup in
        // onViewChanged can yield null.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass's view is used if it returns one; otherwise fragment_material is inflated
        // without attaching it, because the framework adds the returned view to the container
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_material, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After the view is destroyed, every bound view field is nulled, so the fragment no longer
        // holds the old hierarchy; fields are refilled on the next onViewChanged.
        contentView_ = null;
        contentPager = null;
        ssr = null;
        ssrLay = null;
        morelFlagSsr = null;
        bssr = null;
        bssrLay = null;
        morelFlagBssr = null;
        ys = null;
        es = null;
        esLay = null;
        morelFlag1 = null;
        caseStateLay = null;
        selectMaterialUpload = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The filter matches only this action, so socketBroadcast receives only intents carrying
        // it.
        intentFilter1_.addAction("socket.broad.cast");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding runs only here, after the hierarchy exists, so view fields are never read from a
        // view that has not yet been created.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * This is a field initializer, so the receiver already exists when onCreate registers it.
     */
    private final BroadcastReceiver socketBroadcastReceiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            socketBroadcast(context, intent);
        }
    };

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id yields null, and a view of another type under that id makes the cast throw
        // ClassCastException.
        contentPager = (ViewPager) hasViews.internalFindViewById(R.id.contentPager);
        ssr = (TextView) hasViews.internalFindViewById(R.id.ssr);
        ssrLay = (RelativeLayout) hasViews.internalFindViewById(R.id.ssrLay);
        morelFlagSsr = (ImageView) hasViews.internalFindViewById(R.id.morelFlagSsr);
        bssr = (TextView) hasViews.internalFindViewById(R.id.bssr);
        bssrLay = (RelativeLayout) hasViews.internalFindViewById(R.id.bssrLay);
        morelFlagBssr = (ImageView) hasViews.internalFindViewById(R.id.morelFlagBssr);
        ys = (TextView) hasViews.internalFindViewById(R.id.ys);
        es = (TextView) hasViews.internalFindViewById(R.id.es);
        esLay = (RelativeLayout) hasViews.internalFindViewById(R.id.esLay);
        morelFlag1 = (ImageView) hasViews.internalFindViewById(R.id.morelFlag1);
        caseStateLay = (RelativeLayout) hasViews.internalFindViewById(R.id.caseStateLay);
        selectMaterialUpload = (RelativeLayout) hasViews.internalFindViewById(R.id.selectMaterialUpload);
        // materialBack is not kept in a field; it only receives a click listener.
        View view_materialBack = hasViews.internalFindViewById(R.id.materialBack);
        if (view_materialBack != null) {
            view_materialBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MaterialFragment_.this.clickMaterialBack();
                }
            });
        }
        if (selectMaterialUpload != null) {
            selectMaterialUpload.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MaterialFragment_.this.clickLocalFileLay();
                }
            });
        }
        if (ys != null) {
            ys.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MaterialFragment_.this.clickys();
                }
            });
        }
        if (esLay != null) {
            esLay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MaterialFragment_.this.clickes();
                }
            });
        }
        if (ssrLay != null) {
            ssrLay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MaterialFragment_.this.clickSsr();
                }
            });
        }
        if (bssrLay != null) {
            bssrLay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MaterialFragment_.this.clickBssr();
                }
            });
        }
        // afterViews runs last, once all fields and listeners are in place.
        afterViews();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(socketBroadcastReceiver_);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is dispatched: for example, a result for code 1 passes data and
        // resultCode to onPicLocalFileResult, and any other code is ignored after the superclass
        // call.
        switch (requestCode) {
            case 1:
                onPicLocalFileResult(data, resultCode);
                break;
            default:
                break;
        }
    }

    /**
     * build creates a MaterialFragment_ rather than the base class, so the wiring above applies,
     * and it passes the builder's args as the fragment arguments.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, MaterialFragment> {

        @Override
        public MaterialFragment build() {
            MaterialFragment_ fragment_ = new MaterialFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
