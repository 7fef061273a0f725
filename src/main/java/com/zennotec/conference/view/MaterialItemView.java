/*
 * Shows one row of the material upload list and routes its clicks to the hosting Conference
 * screen. bind stores the material and its position, then initItem fills the icon, size, numbered
 * title, state text and colour, and the LoadLayout bar from the material's status and process.
 * MaterialItemView_ fills the @ViewById fields after it inflates the layout, so bind must run
 * after that. A row click opens the material through materialFragment, and a click on the state
 * text cancels an upload in progress or otherwise acts as a row click.
 */
package com.zennotec.conference.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennotec.basic.FileUtils;
import com.zennotec.conference.activity.Conference;
import com.zennotec.conference.model.Material;
import com.zennotec.yhy.bf.R;

import java.text.NumberFormat;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_meterial_upload)
public class MaterialItemView extends RelativeLayout {

    public MaterialItemView(Context context) {
        super(context);
    }

    @ViewById
    protected TextView materialTitle;
    @ViewById
    protected TextView materialSize;
    @ViewById
    protected LoadLayout loadLay;
    @ViewById
    protected TextView materialState;
    @ViewById
    protected ImageView materialPic;
    public Material material;
    /**
     * Holds the zero-based position from bind, and the title shows index + 1.
     */
    private int index = 1;

    public void bind(Material material, int position) {
        this.material = material;
        index = position;
        initItem();
    }

    @Click(R.id.materialLay)
    public void clickmaterialLay() {
        // Outside a Conference context the click is ignored.
        if (getContext() instanceof Conference) {
            ((Conference) getContext()).materialFragment.materialUploadItemClick(material);
        }
    }

    @Click(R.id.materialState)
    public void clickMaterialState() {
        if (getContext() instanceof Conference) {
            // material is read without a null check, so this handler expects bind to have run
            // first.
            if ("uploading".equals(material.getStatus())) {
                ((Conference) getContext()).materialFragment.cancelUpload(material);
            } else {
                clickmaterialLay();
            }
        }
    }

    /**
     * 初始化上传Item
     */
    private void initItem() {
        materialPic.setBackgroundResource(getPicId(material.getSuffix()));
        // A size of 0 shows the no-size text instead of a formatted 0.
        if (material.getSize() == 0) {
            materialSize.setText(getResources().getString(R.string.material_no_size));
        } else {
            materialSize.setText(FileUtils.formatFileSize(material.getSize()));
        }
        // Position 2 gives getIntForm(3), and so a title such as 0003-report.pdf.
        materialTitle.setText(new StringBuffer(getIntForm(index + 1)).append("-").append(material.getName()));
        // With no status, the text is cleared, as in a new row. A status outside the four handled
        // leaves text, color and bar as they were.
        if (TextUtils.isEmpty(material.getStatus())) {
            materialState.setText("");
            materialState.setTextColor(getResources().getColor(R.color.material_upload_cancel));
            // Shows the uploaded share of the size, and with both values at 0 LoadLayout draws a
            // full bar.
            loadLay.updateProgress(material.getSize(), material.getUploadedSize());
        } else if (material.getStatus().equals("uploading")) {
            materialState.setText(getContext().getString(R.string.cannel_upload));
            materialState.setTextColor(getResources().getColor(R.color.material_upload_cancel));
            loadLay.updateProgress(material.getSize(), material.getUploadedSize());
        } else if (material.getStatus().equals("approving")) {
            // A process of underway or failed picks its own text, and any other or empty process
            // reads as success.
            if (!TextUtils.isEmpty(material.getProcess()) && material.getProcess().equals("underway")) {
                materialState.setText(getContext().getString(R.string.upload_underway));
            } else if (!TextUtils.isEmpty(material.getProcess()) && material.getProcess().equals("failed")) {
                materialState.setText(getContext().getString(R.string.upload_underway_fail));
            } else {
                materialState.setText(getContext().getString(R.string.upload_success));
            }
            materialState.setTextColor(getResources().getColor(R.color.material_upload_cancel));
            // Approving and upload-failed rows show a full bar whatever the uploaded size.
            loadLay.updateProgress(1, 1);
        } else if (material.getStatus().equals("uploadFail")) {
            materialState.setText(getContext().getString(R.string.upload_err));
            materialState.setTextColor(getResources().getColor(R.color.darkRed));
            loadLay.updateProgress(1, 1);
        }

    }

    private String getIntForm(int i) {
        // Setting a minimum above the maximum of 0 raises the maximum to 4 as well, so the number
        // is padded or cut to four digits. For example, 3 gives 0003, and 12345 keeps its low
        // digits, 2345.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);
        nf.setMaximumIntegerDigits(0);
        nf.setMinimumIntegerDigits(4);
        return nf.format(i);
    }

    private int getPicId(String s) {
        // The checks run in order, so a suffix in picList wins over the later tests. .pdf shares
        // the picture icon, and any unmatched suffix falls back to material_pic. The explicit
        // tests expect the leading dot, as in .docx.
        if (FileUtils.picList.contains(s) || s.equalsIgnoreCase(".pdf")) {
            return R.mipmap.material_picture;
        } else if (FileUtils.audioList.contains(s)) {
            return R.mipmap.material_voice;
        } else if (FileUtils.videoList.contains(s)) {
            return R.mipmap.material_video;
        } else if (s.equalsIgnoreCase(".txt")) {
            return R.mipmap.material_txt;
        } else if (s.equalsIgnoreCase(".doc") || s.equalsIgnoreCase(".docx") || s.equalsIgnoreCase(".wps")) {
            return R.mipmap.material_doc;
        } else if (s.equalsIgnoreCase(".xls") || s.equalsIgnoreCase(".xlsx")) {
            return R.mipmap.material_excel;
        } else if (s.equalsIgnoreCase(".pptx") || s.equalsIgnoreCase(".ppt")) {
            return R.mipmap.material_ppt;
        } else if (s.equalsIgnoreCase(".rar")) {
            return R.mipmap.material_rar;
        } else if (s.equalsIgnoreCase(".zip")) {
            return R.mipmap.material_zip;
        } else {
            return R.mipmap.material_pic;
        }

    }

}
