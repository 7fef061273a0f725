/*
 * Supplies the defendant-side material list fragment on top of MaterialRightFragment. Each step of
 * its lifecycle does one job. onCreate gets the adapter from the hosting activity and registers
 * for view notifications. onCreateView keeps the base view, or else inflates
 * fragment_material_right. onViewCreated binds meterialRightUpload and runs afterViews.
 * onDestroyView releases the views but keeps the adapter, so every time the view is rebuilt,
 * afterViews runs once more against the same adapter.
 */
package com.zennotec.conference.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zennotec.conference.adapter.MaterialUploadAdapter_;
import com.zennotec.yhy.bf.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * The adapter is made in onCreate with the hosting activity (the Conference), which the rows'
 * clicks and the upload code test for. Create instances through builder().
 */
public final class MaterialRightFragment_
    extends MaterialRightFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is swapped in, so the registration in init_ lands on it; the
        // previous one comes back after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while no view exists, that is before onCreateView or after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may supply its own view; the default layout is used only when it returns
        // null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated without attaching, because the fragment manager attaches the returned view
            // to the container.
            contentView_ = inflater.inflate(R.layout.fragment_material_right, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing the root and the list lets a fragment kept on the back stack drop its old view
        // tree.
        contentView_ = null;
        meterialRightUpload = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The fragment is already attached during onCreate, so getActivity() gives the host here.
        adapter = MaterialUploadAdapter_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the base onViewCreated, which binds the list and runs afterViews for this
        // view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MaterialRightFragment_.FragmentBuilder_ builder() {
        return new MaterialRightFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        meterialRightUpload = ((ListView) hasViews.internalFindViewById(R.id.meterialRightUpload));
        // Called even if the layout has no meterialRightUpload, which leaves the field null.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<MaterialRightFragment_.FragmentBuilder_, MaterialRightFragment>
    {


        @Override
        public MaterialRightFragment build() {
            // Building the generated subclass keeps its onCreate injection, and setArguments
            // passes on what the builder collected.
            MaterialRightFragment_ fragment_ = new MaterialRightFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
