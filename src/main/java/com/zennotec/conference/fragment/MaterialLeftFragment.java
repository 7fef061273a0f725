/*
 * Shows upload materials in the left ListView through a MaterialUploadAdapter and forwards each
 * list operation to that adapter. Every operation is skipped, or returns a fixed default, unless
 * the fragment is attached and the adapter exists.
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

@EFragment(R.layout.fragment_material_left)
public class MaterialLeftFragment extends BasicFragment {

    @ViewById
    protected ListView meterialLeftUpload;

    @Bean
    protected MaterialUploadAdapter adapter;

    @AfterViews
    protected void afterViews() {
        // Runs only after the view is bound, so meterialLeftUpload is non-null here.
        meterialLeftUpload.setAdapter(adapter);
    }

    public void updateList(List<Material> mUploadList) {
        // Calls made before attach or after detach are dropped rather than reaching the adapter.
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
        // If not attached or without an adapter, returns true without touching any list.
        return isAdded() && adapter != null ? adapter.cancleUpload(material) : true;
    }

    public boolean removeFileUplaod(Material m) {
        return isAdded() && adapter != null ? adapter.removeFileUplaod(m) : true;
    }

    public int uploadCount() {
        // Reports 0 uploads when not attached, whatever the adapter holds.
        return isAdded() && adapter != null ? adapter.uploadingMaterialCount() : 0;
    }
}
