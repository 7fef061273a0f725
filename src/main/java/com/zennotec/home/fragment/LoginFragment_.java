/*
 * Subclass of LoginFragment that does the wiring its annotations ask for: the layout, view fields,
 * click handler and broadcast receiver. onCreate registers this instance as a view listener and
 * registers the receiver with the activity. onCreateView inflates fragment_login, and
 * onViewCreated then fires onViewChanged, which binds the fields and the click listener before
 * calling afterViews. onDestroyView drops the view references, and onDestroy unregisters the
 * receiver. Instances come from builder(), which returns a FragmentBuilder_ whose build() creates
 * this subclass.
 */
package com.zennotec.home.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zennotec.yhy.bf.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginFragment_
    extends LoginFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    /**
     * Per-instance notifier; onViewCreated uses it to call back onViewChanged for this fragment
     * only.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final IntentFilter intentFilter1_ = new IntentFilter();
    /**
     * Forwards each matching broadcast to authorizationBroadcast in LoginFragment.
     */
    private final BroadcastReceiver authorizationBroadcastReceiver_ = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            authorizationBroadcast(context, intent);
        }

    }
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so the registration in init_ attaches to it, and puts
        // the previous one back once setup is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Registered with the host activity, so the unregister in onDestroy must use the same
        // activity.
        getActivity().registerReceiver(authorizationBroadcastReceiver_, intentFilter1_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, when no layout is held.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to inflating the layout itself when the superclass supplies no view.
            contentView_ = inflater.inflate(R.layout.fragment_login, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets the destroyed view hierarchy go; onViewChanged assigns fresh references when a new
        // view is created.
        contentView_ = null;
        idCard = null;
        phone = null;
        pwdEt = null;
        loginBtn = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The same action named in LoginFragment's @Receiver, so the filter delivers exactly those
        // broadcasts.
        intentFilter1_.addAction("com.zennotec.authorization");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged now that contentView_ is set and internalFindViewById can resolve
        // ids.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LoginFragment_ .FragmentBuilder_ builder() {
        return new LoginFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up in contentView_ and may be null if the layout lacks that id.
        idCard = ((EditText) hasViews.internalFindViewById(R.id.idCard));
        phone = ((TextView) hasViews.internalFindViewById(R.id.phone));
        pwdEt = ((EditText) hasViews.internalFindViewById(R.id.pwdEt));
        loginBtn = ((Button) hasViews.internalFindViewById(R.id.loginBtn));
        {
            View view = hasViews.internalFindViewById(R.id.loginBtn);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        clickLoginBtn();
                    }

                }
                );
            }
        }
        // Runs last, so the phone request's reply finds the phone field already bound.
        afterViews();
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(authorizationBroadcastReceiver_);
        super.onDestroy();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder< LoginFragment_ .FragmentBuilder_, LoginFragment >
    {


        @Override
        public LoginFragment build() {
            // Always builds this subclass so its wiring applies, passing on the arguments gathered
            // by the builder.
            LoginFragment_ fragment_ = new LoginFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
