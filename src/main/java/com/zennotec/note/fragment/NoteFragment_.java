/*
 * Connects NoteFragment's views through the AndroidAnnotations view-change notifier. onCreate
 * registers this fragment as a listener while its own notifier is installed, and onCreateView
 * supplies the layout. onViewCreated then fires the notifier, and onViewChanged finds the web view
 * and the two buttons, binds their clicks to clickNoteBack and clickSignNote, and calls
 * afterViews. onDestroyView drops the view references, so lookups after that return null.
 * Instances come from builder(), which passes the collected arguments on.
 */
package com.zennotec.note.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zennotec.yhy.bf.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * NoteFragment.onCreateView reads its arguments and returns null, so fragment_note is inflated
 * here. noteContent is nulled with the view, which refreshSign relies on.
 */
public final class NoteFragment_
    extends NoteFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier so that init_'s registration lands on it; the previous
        // notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups before onCreateView or after onDestroyView return null rather than failing.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // A view returned by the superclass is kept as it is; the layout is inflated only when
        // there is none.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_note, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        noteContent = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewChanged runs only after the superclass has handled the new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static NoteFragment_ .FragmentBuilder_ builder() {
        return new NoteFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        noteContent = ((WebView) hasViews.internalFindViewById(R.id.noteContent));
        View view_noteBack = hasViews.internalFindViewById(R.id.noteBack);
        View view_signNote = hasViews.internalFindViewById(R.id.signNote);
        // A view missing from the layout is skipped rather than causing a failure.
        if (view_noteBack!= null) {
            view_noteBack.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NoteFragment_.this.clickNoteBack();
                }

            }
            );
        }
        if (view_signNote!= null) {
            view_signNote.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NoteFragment_.this.clickSignNote();
                }

            }
            );
        }
        // afterViews runs last, once noteContent is set and both clicks are bound.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder< NoteFragment_ .FragmentBuilder_, NoteFragment >
    {


        @Override
        public NoteFragment build() {
            // The builder's collected arguments become the fragment's arguments, so they are kept
            // if the fragment is recreated.
            NoteFragment_ fragment_ = new NoteFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
