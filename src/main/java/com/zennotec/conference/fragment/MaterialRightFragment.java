/*
 * Mirrors the left fragment for the right-hand ListView, backed by its own MaterialUploadAdapter
 * instance. Each forwarding method acts only while the fragment is attached and the adapter is
 * present, and otherwise it does nothing or returns true or 0.
 */
package com.zennotec.conference.fragment;

import android.widget.ListView;

import com.library.android.widget.basic.fragment.BasicFragment;
import com.zennotec.conference.adapter.MaterialUploadAdapter;
import com.zennotec.conference.model.Material;
import com.zennotec.yhy.bf.R;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_material_right)
public class MaterialRightFragment extends BasicFragment {

    @ViewById
    protected ListView meterialRightUpload;

    @Bean
    protected MaterialUploadAdapter adapter;

    @AfterViews
    protected void afterViews() {
        // The adapter is attached here, once meterialRightUpload has been bound from
        // fragment_material_right.
        meterialRightUpload.setAdapter(adapter);
    }

    public void updateList(List<Material> mUploadList) {
        // When detached, the update is silently lost, so the caller must resend the data once the
        // fragment is attached again.
        if (isAdded() && adapter != null) {
            adapter.updateData(mUploadList);
        }
    }

    public void clear() {
        if (isAdded() && adapter != null) {
            adapter.clearData();
        }
    }

    public void addOrReUpload(Material data) {
        if (isAdded() && adapter != null) {
            adapter.addOrReUpload(data);
        }
    }

    public void addOrUpdataItem(Material materialForUpload) {
        if (isAdded() && adapter != null) {
            adapter.addOrUpdataItem(materialForUpload);
        }
    }

    public boolean cancleUpload(Material material) {
        // Returns true when detached or without an adapter, and no item is cancelled in that case.
        return isAdded() && adapter != null ? adapter.cancleUpload(material) : true;
    }

    public boolean removeFileUplaod(Material m) {
        return isAdded() && adapter != null ? adapter.removeFileUplaod(m) : true;
    }

    public int uploadCount() {
        // Returns 0 while detached, even if uploads were added earlier.
        return isAdded() && adapter != null ? adapter.uploadingMaterialCount() : 0;
    }
}
