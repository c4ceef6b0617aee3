/*
 * A list cell that inflates the audit item layout, sizes itself to a fraction of the screen, and
 * shows an audit's label and a remote thumbnail. The constructor chain runs initView, then
 * initData; initData does nothing until setAuditListItem supplies an AuditData, and each later
 * call to it redraws the cell.
 */
package com.privevex.total.safetychecklist.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privevex.total.safetychecklist.data.AuditData;
import com.privevex.total.safetychecklist.util.ScreenSizeUtil;
import com.privevex.total.safetychecklist.util.StringUtil;
import com.squareup.picasso.Picasso;

import mobi.privevex.safetychecklist.R;

/**
 * audit的列表单独条目
 *
 */
public class ItemAuditList extends LinearLayout {

    private final String TAG = "ItemAuditList";

    private AuditData mAuditData;

    private TextView mAuditListLabel;
    private ImageView mAuditListImage;

    public ItemAuditList(Context context) {
        this(context, null);
    }

    public ItemAuditList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemAuditList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        // initView has to run first because initData writes into the views it looks up; at
        // construction time mAuditData is still null, so initData returns at once.
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        // With this as the root, the layout is attached to this LinearLayout and the returned view
        // is the cell itself, so the lookups below search its inflated children.
        View view = View.inflate(getContext(), R.layout.audit_list_item_view, this);
        mAuditListLabel = view.findViewById(R.id.audit_list_label);
        mAuditListImage = view.findViewById(R.id.audit_list_image);

        // 用相应的宽度高度配置
        Pair<Integer, Integer> pairWH =
                ScreenSizeUtil.getInstance(getContext()).getPercentageFromScreenSize(0.4f, 0.25f);
        // The pair's first value is used as the width and its second as the height of this cell.
        int width = pairWH.first;
        int height = pairWH.second;
        // AbsListView.LayoutParams are set because the cell is placed inside a list or grid
        // adapter view, which uses that params type.
        ViewGroup.LayoutParams params = new AbsListView.LayoutParams(width, height);
        view.setLayoutParams(params);
    }

    private void initData() {
        if (mAuditData == null) {
            return;
        }
        // audit标签
        String label = "";
        // A null or empty label becomes an empty string, so a reused cell loses the label of its
        // previous audit.
        if (!StringUtil.isEmpty(mAuditData.getAuditLabel())) {
            label = mAuditData.getAuditLabel();
        }
        mAuditListLabel.setText(label);

        // audit小图片
        Picasso.with(getContext()).load("https://checklist.example" + mAuditData.getAuditImageUrl())
                .fit().into(mAuditListImage);
    }

    /**
     * Stores the audit and redraws at once; calling it again with another audit rebinds the same
     * cell.
     */
    public void setAuditListItem(AuditData auditData) {
        mAuditData = auditData;
        initData();
    }

    private void initEvent() {

    }
}
