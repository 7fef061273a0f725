/*
 * Subclasses FaceFragment to supply its view and bind its widgets through the AndroidAnnotations
 * view API. onCreate makes onViewChangedNotifier_ current while init_ registers the fragment on
 * it, then restores the previous notifier. onCreateView inflates fragment_face when the superclass
 * returns no view. onViewCreated then fires the notifier, whose onViewChanged looks up the three
 * widgets and the beginIdentitySure button and calls afterViews. onDestroyView clears the view and
 * widget fields so nothing points at a destroyed view.
 */
package com.zennotec.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennotec.yhy.bf.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FaceFragment_
    extends FaceFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Between this swap and the restore, every registerOnViewChangedListener call, including
        // the one in init_, attaches to onViewChangedNotifier_. Putting the saved notifier back
        // keeps an enclosing component's notifier current for it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, so lookups in those windows return
        // null instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to
            // container itself.
            contentView_ = inflater.inflate(R.layout.fragment_face, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        certifyPic = null;
        isCertifying = null;
        textureView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FaceFragment_ .FragmentBuilder_ builder() {
        return new FaceFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        certifyPic = ((ImageView) hasViews.internalFindViewById(R.id.certifyPic));
        isCertifying = ((TextView) hasViews.internalFindViewById(R.id.isCertifying));
        textureView = ((TextureView) hasViews.internalFindViewById(R.id.textureView));
        {
            View view = hasViews.internalFindViewById(R.id.beginIdentitySure);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        clickBeginIdentitySure();
                    }

                }
                );
            }
        }
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder< FaceFragment_ .FragmentBuilder_, FaceFragment >
    {


        @Override
        public FaceFragment build() {
            // Builds the subclass rather than FaceFragment so the inflation and binding above take
            // effect; args is the Bundle collected by FragmentBuilder.
            FaceFragment_ fragment_ = new FaceFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
