/*
 * Subclass of SignFragment that supplies its view and lifecycle wiring: it inflates fragment_sign
 * when the parent returns no view, finds the signBoard SignView and the clear, upload and back
 * buttons once the view exists, and routes their clicks to clickNoteClear, clickNoteUpload and
 * clickSignBack. During onCreate it makes its own OnViewChangedNotifier current so that init_
 * registers this fragment on it; onViewCreated later fires that notifier, which calls
 * onViewChanged. An authorization broadcast receiver stays registered on the host activity from
 * onCreate to onDestroy. Instances come from builder(), whose build attaches the collected
 * arguments.
 */
package com.zennotec.note.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zennotec.note.views.SignView;
import com.zennotec.yhy.bf.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SignFragment_
    extends SignFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered while it is current; it is fired only from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Inflated root view; null before onCreateView and after onDestroyView, and
     * internalFindViewById returns null while it is null.
     */
    private View contentView_;
    private final IntentFilter intentFilter1_ = new IntentFilter();
    private final BroadcastReceiver authorizationBroadcastReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            authorizationBroadcast(context, intent);
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, and it is restored at the end, so
        // the registration in init_ lands only on this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Adds the filter action that registerReceiver below depends on.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Registered on the host activity here and unregistered in onDestroy. Between the two,
        // every "com.zennotec.authorization" broadcast goes to authorizationBroadcast.
        getActivity().registerReceiver(authorizationBroadcastReceiver_, intentFilter1_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:contentView_.<T> findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view wins; fragment_sign is inflated only when it returns null, with
        // attachToRoot false so the fragment manager does the attaching.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_sign, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Drops the SignView reference with the view; onViewChanged assigns it again when a new
        // view is created.
        signBoard = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        intentFilter1_.addAction("com.zennotec.authorization");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups run against contentView_, so any id absent from the layout yields null, and the
        // null checks below then skip that button's listener.
        signBoard = ((SignView) hasViews.internalFindViewById(R.id.signBoard));
        View view_signClear = hasViews.internalFindViewById(R.id.signClear);
        View view_signUpload = hasViews.internalFindViewById(R.id.signUpload);
        View view_signBack = hasViews.internalFindViewById(R.id.signBack);
        if (view_signClear!= null) {
            view_signClear.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SignFragment_.this.clickNoteClear();
                }

            }
            );
        }
        if (view_signUpload!= null) {
            view_signUpload.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SignFragment_.this.clickNoteUpload();
                }

            }
            );
        }
        if (view_signBack!= null) {
            view_signBack.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SignFragment_.this.clickSignBack();
                }

            }
            );
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate and runs before super.onDestroy, while
        // getActivity still returns the host activity.
        getActivity().unregisterReceiver(authorizationBroadcastReceiver_);
        super.onDestroy();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, SignFragment>
    {


        @Override
        public SignFragment build() {
            // Creating the subclass rather than SignFragment is what gives the fragment the wiring
            // above; args holds whatever the builder collected.
            SignFragment_ fragment_ = new SignFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
