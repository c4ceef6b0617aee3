/*
 * A question list row that shows the question label and an answered marker. It also shows icons
 * for an attached note or photo, plus a type-specific view of the response value. Yes/no types
 * show a left icon, while star and progress types show a numbered image with formatted text.
 * setQuestionListItem stores a QuestionData and reruns initData, which sets each view's visibility
 * explicitly, so a reused row reflects the newest data. A question type that no case matches
 * leaves the icon and value views as the previous bind left them.
 */
package com.privevex.total.safetychecklist.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privevex.total.safetychecklist.constant.DataConstant;
import com.privevex.total.safetychecklist.data.QuestionData;
import com.privevex.total.safetychecklist.util.StringUtil;

import mobi.privevex.safetychecklist.R;

/**
 * 问题的列表单独条目
 *
 */
public class ItemQuestionList extends LinearLayout {

    private final String TAG = "ItemQuestionList";

    private QuestionData mQuestionData;

    private View mQuestionAnsweredView;
    private TextView mQuestionListLabel;
    private ImageView mQuestionIconLeft;
    private ImageView mQuestionValueImage;
    private TextView mQuestionValueTxt;
    private LinearLayout mQuestionValueContainer;
    private ImageView mQuestionNoteImage;
    private ImageView mQuestionPhotoImage;

    public ItemQuestionList(Context context) {
        this(context, null);
    }

    public ItemQuestionList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemQuestionList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        // initView must run before initData, which writes into the found views; at construction
        // mQuestionData is null, so initData returns immediately.
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        View view = View.inflate(getContext(), R.layout.question_list_item_view, this);
        mQuestionAnsweredView = view.findViewById(R.id.question_answered_view);
        mQuestionListLabel = view.findViewById(R.id.question_label);
        mQuestionIconLeft = view.findViewById(R.id.question_icon_left);
        mQuestionValueImage = view.findViewById(R.id.question_value_image);
        mQuestionValueTxt = view.findViewById(R.id.question_value_txt);
        mQuestionValueContainer = view.findViewById(R.id.question_value_container);
        mQuestionNoteImage = view.findViewById(R.id.question_note);
        mQuestionPhotoImage = view.findViewById(R.id.question_photo);
    }

    /**
     * 用来展示问题的列表单条数据的加载
     */
    private void initData() {
        if (mQuestionData == null) {
            return;
        }
        // question标签
        String label = "";
        // A null or empty label is replaced by an empty string, clearing the label left by an
        // earlier question.
        if (!StringUtil.isEmpty(mQuestionData.getQuestionLabel())) {
            label = mQuestionData.getQuestionLabel();
        }
        mQuestionListLabel.setText(label);

        // 对应下方是否显示未问题回答完毕的标示（-1 表示未回答）
        if (mQuestionData.getResponseValue() == -1 &&
                StringUtil.isEmpty(mQuestionData.getResponseValueLibre())) {
            mQuestionAnsweredView.setVisibility(INVISIBLE);
        } else {
            mQuestionAnsweredView.setVisibility(VISIBLE);
        }

        // GONE, unlike INVISIBLE, removes the note icon's space when there is no note; the photo
        // icon below follows the same rule.
        if (!StringUtil.isEmpty(mQuestionData.getResponseNote())) {
            mQuestionNoteImage.setVisibility(VISIBLE);
        } else {
            mQuestionNoteImage.setVisibility(GONE);
        }

        if (!StringUtil.isEmpty(mQuestionData.getResponsePhotoPath())) {
            mQuestionPhotoImage.setVisibility(VISIBLE);
        } else {
            mQuestionPhotoImage.setVisibility(GONE);
        }

        switch (mQuestionData.getQuestionType()) {
            // Type 1 hides the value container; only 0 and 1 have their own icons, any other
            // value, including -1, shows the empty icon.
            case DataConstant.QUESTION_OUI_NON:
                mQuestionIconLeft.setVisibility(VISIBLE);
                mQuestionValueContainer.setVisibility(INVISIBLE);
                switch (mQuestionData.getResponseValue()) {
                    case DataConstant.REPONSE_NON:
                        mQuestionIconLeft.setImageResource(R.drawable.ic_x);
                        break;
                    case DataConstant.REPONSE_OUI:
                        mQuestionIconLeft.setImageResource(R.drawable.ic_chek);
                        break;
                    default:
                        mQuestionIconLeft.setImageResource(R.drawable.ic_vide);
                        break;
                }
                break;
            // The same mapping as the plain yes/no type, with one more icon for the not-applicable
            // response. Any other value still falls back to the empty icon.
            case DataConstant.QUESTION_OUI_NON_NA:
                mQuestionIconLeft.setVisibility(VISIBLE);
                mQuestionValueContainer.setVisibility(INVISIBLE);
                switch (mQuestionData.getResponseValue()) {
                    case DataConstant.REPONSE_NON:
                        mQuestionIconLeft.setImageResource(R.drawable.ic_x);
                        break;
                    case DataConstant.REPONSE_OUI:
                        mQuestionIconLeft.setImageResource(R.drawable.ic_chek);
                        break;
                    case DataConstant.REPONSE_NA:
                        mQuestionIconLeft.setImageResource(R.drawable.ic_na);
                        break;
                    default:
                        mQuestionIconLeft.setImageResource(R.drawable.ic_vide);
                        break;
                }
                break;
            // Values 1 to 5 pick a star image; anything else, such as 0, -1 or 7, shows the
            // zero-star image.
            case DataConstant.QUESTION_ETOILES:
                mQuestionValueContainer.setVisibility(VISIBLE);
                switch (mQuestionData.getResponseValue()) {
                    case 1:
                        mQuestionValueImage.setImageResource(R.drawable.s_1);
                        break;
                    case 2:
                        mQuestionValueImage.setImageResource(R.drawable.s_2);
                        break;
                    case 3:
                        mQuestionValueImage.setImageResource(R.drawable.s_3);
                        break;
                    case 4:
                        mQuestionValueImage.setImageResource(R.drawable.s_4);
                        break;
                    case 5:
                        mQuestionValueImage.setImageResource(R.drawable.s_5);
                        break;
                    default:
                        mQuestionValueImage.setImageResource(R.drawable.s_0);
                        break;
                }

                // Only -1 counts as unanswered here. A value of 0 shows the zero-star image and
                // text formatted with 0. A value of 7 shows the zero-star image but text with 7. A
                // value of -1 shows the empty left icon and clears the text.
                if (mQuestionData.getResponseValue() != -1) {
                    mQuestionIconLeft.setVisibility(INVISIBLE);
                    mQuestionValueTxt.setText(getResources().getString(R.string.response_raiting_value, mQuestionData.getResponseValue()));
                } else {
                    mQuestionIconLeft.setVisibility(VISIBLE);
                    mQuestionIconLeft.setImageResource(R.drawable.ic_vide);
                    mQuestionValueTxt.setText("");
                }
                break;
            // Values 1 to 10 pick a progress image; any other value shows the empty-bar image.
            case DataConstant.QUESTION_BARRE_PROGRESSION:
                mQuestionValueContainer.setVisibility(VISIBLE);
                switch (mQuestionData.getResponseValue()) {
                    case 1:
                        mQuestionValueImage.setImageResource(R.drawable.l_1);
                        break;
                    case 2:
                        mQuestionValueImage.setImageResource(R.drawable.l_2);
                        break;
                    case 3:
                        mQuestionValueImage.setImageResource(R.drawable.l_3);
                        break;
                    case 4:
                        mQuestionValueImage.setImageResource(R.drawable.l_4);
                        break;
                    case 5:
                        mQuestionValueImage.setImageResource(R.drawable.l_5);
                        break;
                    case 6:
                        mQuestionValueImage.setImageResource(R.drawable.l_6);
                        break;
                    case 7:
                        mQuestionValueImage.setImageResource(R.drawable.l_7);
                        break;
                    case 8:
                        mQuestionValueImage.setImageResource(R.drawable.l_8);
                        break;
                    case 9:
                        mQuestionValueImage.setImageResource(R.drawable.l_9);
                        break;
                    case 10:
                        mQuestionValueImage.setImageResource(R.drawable.l_10);
                        break;
                    default:
                        mQuestionValueImage.setImageResource(R.drawable.l_0);
                        break;
                }

                // This is the same unanswered rule as for stars, but the text is formatted with
                // the progress string resource.
                if (mQuestionData.getResponseValue() != -1) {
                    mQuestionIconLeft.setVisibility(INVISIBLE);
                    mQuestionValueTxt.setText(getResources().getString(R.string.response_progress_value, mQuestionData.getResponseValue()));
                } else {
                    mQuestionIconLeft.setVisibility(VISIBLE);
                    mQuestionIconLeft.setImageResource(R.drawable.ic_vide);
                    mQuestionValueTxt.setText("");
                }
                break;
            // Free-text answers have no icon or value view in this row. Whether one was given
            // shows only through the answered marker set above.
            case DataConstant.QUESTION_REPONSE_LIBRE:
                mQuestionIconLeft.setVisibility(INVISIBLE);
                mQuestionValueContainer.setVisibility(INVISIBLE);
                break;
        }
    }

    /**
     * Stores the question and redraws immediately; calling it again rebinds the same row to
     * another question.
     */
    public void setQuestionListItem(QuestionData questionData) {
        mQuestionData = questionData;
        initData();
    }

    private void initEvent() {

    }
}
