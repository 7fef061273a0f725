/*
 * Subclass of MaterialUploadAdapter that supplies its context: init_ copies the stored context
 * into mC, and rebind replaces it. delItem is overridden to run the parent's removal on the UI
 * thread 10000 ms later, under the id "deleteing".
 */
package com.zennotec.conference.adapter;

import android.content.Context;

import com.zennotec.conference.model.Material;

import org.androidannotations.api.UiThreadExecutor;

public final class MaterialUploadAdapter_
    extends MaterialUploadAdapter
{

    private Context context_;

    private MaterialUploadAdapter_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call builds a new adapter with its own lists.
     */
    public static MaterialUploadAdapter_ getInstance_(Context context) {
        return new MaterialUploadAdapter_(context);
    }

    private void init_() {
        mC = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    protected void delItem(final Material material) {
        UiThreadExecutor.runTask("deleteing", new Runnable() {


            @Override
            public void run() {
                MaterialUploadAdapter_.super.delItem(material);
            }
        }, 10000);
    }

}
