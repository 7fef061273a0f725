/*
 * Extends VideoFragment with view binding, click wiring and a broadcast relay for the call screen.
 * onCreate makes this fragment's own notifier current, registers the fragment as its listener, and
 * registers a receiver for "socket.broad.cast" broadcasts. Once the view exists, onViewCreated
 * fires the notifier, and onViewChanged looks up each widget through contentView, attaches click
 * handlers and calls afterViews. onDestroyView drops the widget references, and onDestroy
 * unregisters the receiver.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennotec.conference.view.SimpleVideoView;
import com.zennotec.yhy.bf.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoFragment_ extends VideoFragment implements HasViews, OnViewChangedListener {

    /**
     * Root view held from onCreateView until onDestroyView; every lookup in onViewChanged goes
     * through it.
     */
    private View contentView;
    /**
     * The notifier onViewCreated fires, so only listeners registered while it was current in
     * onCreate are called.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Empty until init_ adds the single action; a filter with no actions matches no broadcast.
     */
    private final IntentFilter intentFilter = new IntentFilter();
    /**
     * Lives for the whole fragment, not the view: it is registered in onCreate and unregistered in
     * onDestroy, so socketBroadcast can run while no view exists.
     */
    private final BroadcastReceiver socketBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            socketBroadcast(context, intent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier makes the registration in init_ land on onViewChangedNotifier_;
        // restoring the previous one afterwards leaves other components' notifiers untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Must run before registerReceiver so the filter already carries its action.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Registered on the host activity, so the same activity must still be reachable when
        // onDestroy unregisters it.
        getActivity().registerReceiver(socketBroadcastReceiver, intentFilter);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Yields null before onCreateView and after onDestroyView; the unchecked cast means a
        // wrong widget type fails at the caller's assignment.
        return (contentView == null)?null:((T) contentView.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when the parent class supplies no view; attachToRoot is
        // false because the fragment manager adds the view to the container itself.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_call_layout, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        // Fields are cleared after super so the parent can still use them during its own teardown;
        // a later onViewChanged binds fresh widgets.
        super.onDestroyView();
        contentView = null;
        remoteVideoView = null;
        topLay = null;
        switchCamera = null;
        conferenceMore = null;
        morelFlag = null;
        materialUpload = null;
        materialFlag = null;
        noteSign = null;
        anTv = null;
        micState = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        intentFilter.addAction("socket.broad.cast");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated, when contentView is set, so the lookups in
        // onViewChanged can find the widgets.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static VideoFragment_.FragmentBuilder_ builder() {
        return new VideoFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the layout lacks the id; the listeners below are attached
        // only to widgets that were found.
        remoteVideoView = ((SimpleVideoView) hasViews.internalFindViewById(R.id.remoteVideoView));
        topLay = ((RelativeLayout) hasViews.internalFindViewById(R.id.topLay));
        switchCamera = ((Button) hasViews.internalFindViewById(R.id.switchCamera));
        conferenceMore = ((RelativeLayout) hasViews.internalFindViewById(R.id.conferenceMore));
        morelFlag = ((ImageView) hasViews.internalFindViewById(R.id.morelFlag));
        materialUpload = ((RelativeLayout) hasViews.internalFindViewById(R.id.materialUpload));
        materialFlag = ((ImageView) hasViews.internalFindViewById(R.id.materialFlag));
        noteSign = ((Button) hasViews.internalFindViewById(R.id.noteSign));
        anTv = ((TextView) hasViews.internalFindViewById(R.id.anTv));
        micState = ((ImageView) hasViews.internalFindViewById(R.id.mic_state));
        // These two views need only click handlers, so they stay local instead of becoming fields.
        final View dropCall = hasViews.internalFindViewById(R.id.drop_call);
        final View conferenceFatherView = hasViews.internalFindViewById(R.id.conferenceFatherView);
        if (switchCamera!= null) {
            switchCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickSwitchCamera();
                }
            });
        }
        if (conferenceMore!= null) {
            conferenceMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickconferenceMore();
                }
            });
        }
        if (materialUpload!= null) {
            materialUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickMaterialUpload();
                }
            });
        }
        if (noteSign!= null) {
            noteSign.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickNoteSign();
                }
            });
        }
        if (dropCall!= null) {
            dropCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickDropCall();
                }
            });
        }
        if (conferenceFatherView!= null) {
            conferenceFatherView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickConferenceFatherView();
                }
            });
        }
        // Called last, after every field is bound and every listener attached.
        afterViews();
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(socketBroadcastReceiver);
        super.onDestroy();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<VideoFragment_.FragmentBuilder_, VideoFragment> {

        @Override
        public VideoFragment build() {
            // Callers get this subclass typed as VideoFragment, with the builder's collected
            // arguments attached.
            VideoFragment_ fragment_ = new VideoFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
