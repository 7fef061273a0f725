/*
 * Wires MaterialUploadFragment to its layout and the platform. onCreate registers the socket
 * broadcast receiver, and onDestroy unregisters it. onCreateView inflates the layout, and
 * onViewCreated fires the notifier so that onViewChanged looks up views, attaches click listeners
 * and then calls afterViews. onActivityResult routes request codes 1 and 2 to the pick and open
 * handlers, and FragmentBuilder_ creates instances with arguments.
 */
package com.zennotec.conference.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennotec.conference.adapter.MaterialUploadAdapter_;
import com.zennotec.yhy.bf.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MaterialUploadFragment_
    extends MaterialUploadFragment
    implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener
{

    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();
    private android.view.View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is made current while init_ registers this as a listener,
        // then the previous one is restored. This way the registration lands on
        // onViewChangedNotifier_.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so socketBroadcast receives messages from
        // onCreate to onDestroy.
        getActivity().registerReceiver(socketBroadcastReceiver_, intentFilter1_);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static MaterialUploadFragment_.FragmentBuilder_ builder() {
        return new MaterialUploadFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        // Views are resolved from contentView_, and each is null if its id is not in the layout.
        meterialUpload = ((android.widget.ListView) hasViews.internalFindViewById(R.id.meterialUpload));
        faterView = ((com.zennotec.conference.view.SlidingMenu) hasViews.internalFindViewById(R.id.faterView));
        materialPersonList = ((android.widget.LinearLayout) hasViews.internalFindViewById(R.id.materialPersonList));
        bottom = ((android.widget.LinearLayout) hasViews.internalFindViewById(R.id.bottom));
        materialTitle = ((android.widget.TextView) hasViews.internalFindViewById(R.id.materialTitle));
        View view_materialBack = (hasViews.internalFindViewById(R.id.materialBack));
        View view_materialOthers = (hasViews.internalFindViewById(R.id.materialOthers));
        View view_localFileLay = (hasViews.internalFindViewById(R.id.localFileLay));
        // A listener is attached only when its id exists in the layout.
        if (view_materialBack != null) {
            view_materialBack.setOnClickListener(new android.view.View.OnClickListener() {


                        @Override
                        public void onClick(android.view.View view) {
                            MaterialUploadFragment_.this.clickMaterialBack();
                        }

                    }
            );
        }
        if (view_materialOthers!= null) {
            view_materialOthers.setOnClickListener(new android.view.View.OnClickListener() {


                        @Override
                        public void onClick(android.view.View view) {
                            MaterialUploadFragment_.this.clickMaterialOthers();
                        }

                    }
            );
        }
        if (view_localFileLay!= null) {
            view_localFileLay.setOnClickListener(new android.view.View.OnClickListener() {


                        @Override
                        public void onClick(android.view.View view) {
                            MaterialUploadFragment_.this.clickLocalFileLay();
                        }

                    }
            );
        }
        // afterViews runs last, after every view field it uses has been assigned.
        afterViews();
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate. A receiver left registered would keep the fragment
        // reachable from the activity.
        getActivity().unregisterReceiver(socketBroadcastReceiver_);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View references are dropped with the view hierarchy. onViewChanged assigns them again
        // when a new view is created.
        contentView_ = null;
        meterialUpload = null;
        faterView = null;
        materialPersonList = null;
        bottom = null;
        materialTitle = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base Fragment returns no view unless overridden, so the layout is inflated here
        // without attaching it to container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_material_upload, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view exists or after onDestroyView.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1 and 2 are the base class's PICK_LOCAL_FILE_REQUEST_CODE and OPEN_FILE_REQUEST_CODE.
        switch (requestCode) {
            case 1:
                onPicLocalFileResult(data, resultCode);
                break;
            case 2:
                openFileResult(data, resultCode);
                break;
            default:
                break;
        }
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs in onCreate, so the adapter exists before onViewChanged leads init to set it on the
        // list.
        adapter = MaterialUploadAdapter_.getInstance_(getActivity());
        // The filter gets its action before onCreate registers the receiver with it.
        intentFilter1_.addAction("socket.broad.cast");
    }
    private final BroadcastReceiver socketBroadcastReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            MaterialUploadFragment_.this.socketBroadcast(context, intent);
        }

    }
    ;
    private final IntentFilter intentFilter1_ = new IntentFilter();

    public static class FragmentBuilder_
        extends FragmentBuilder<MaterialUploadFragment_.FragmentBuilder_, MaterialUploadFragment>
    {


        @Override
        public MaterialUploadFragment build() {
            MaterialUploadFragment_ fragment_ = new MaterialUploadFragment_();
            // args is the builder's bundle, passed through as the fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
