/*
 * Holds the Intent extra keys and the request and result codes shared by the app's activities,
 * plus helpers that start those activities with the right extras. Helpers for screens that report
 * back use startActivityForResult with a fixed request code that the caller's onActivityResult
 * matches. Those helpers cast the Context to Activity, so they must be given an Activity.
 */
package com.privevex.total.safetychecklist.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.privevex.total.safetychecklist.data.QuestionData;
import com.privevex.total.safetychecklist.ui.activity.ForgotPasswordActivity;
import com.privevex.total.safetychecklist.ui.activity.FormulaireEntitesActivity;
import com.privevex.total.safetychecklist.ui.activity.LoginActivity;
import com.privevex.total.safetychecklist.ui.activity.MainActivity;
import com.privevex.total.safetychecklist.ui.activity.QuestionListActivity;
import com.privevex.total.safetychecklist.ui.activity.ResponseChoiceActivity;

public class IntentUtil {

	//Intent extra keys
	public static final String EXTRA_KEY_FORGOT_PASSWORD_EMAIL = "ForgotPasswordEmail";
	
	public static final String EXTRA_KEY_QUESTION_POSITION = "QuestionPosition";
	public static final String EXTRA_KEY_RESPONSE_QUESTION_POSITION = "ResponseQuestionPosition";
	public static final String EXTRA_KEY_AUDIT_ITEM_POSITION = "AuditItemPosition";
	public static final String EXTRA_KEY_AUDIT_ITEM_ID = "AuditItemId";
    public static final String EXTRA_KEY_AUDIT_ITEM_LABEL = "AuditItemLabel";
    public static final String EXTRA_KEY_RESPONSE_QUESTION = "ResponseQuestion";
    public static final String EXTRA_KEY_QUESTION_DATA = "QuestionData";

    public static final String EXTRA_KEY_GUIDE_ENTITE_JSON= "GuideEntiteJson";
	      
	//Bundle extra keys
	public static final String BUNDLE_EXTRA_KEY_RESPONSE_QUESTION = "BundleResponseQuestion";
	public static final String BUNDLE_EXTRA_KEY_QUESTION_DATA = "BundleQuestionData";
	
	//Request code
	public static final int REQUEST_CODE_FORGOT_PASSWORD = 151;
	/**
	 * Request codes for activities started for a result; each has a result code below equal to it
	 * plus one (151/152, 131/132, 111/112).
	 */
	public static final int REQUEST_CODE_FORMULAIRE_QUESTION = 131;
	public static final int REQUEST_CODE_RESPONSE_QUESTION = 111;
	public static final int REQUEST_CODE_PICK_PHOTO_GALLERY = 121;
    public static final int REQUEST_CODE_PICK_PHOTO_CAMERA = 122;

    /**
     * Permission and location-settings request codes, kept in the 141–143 range, apart from the
     * activity request codes above.
     */
    public static final int REQUEST_CODE_PERMISSIONS_STORAGE_AND_CAMERA = 141;
    public static final int REQUEST_CODE_PERMISSIONS_LOCATION = 142;
    public static final int REQUEST_CODE_SETTINGS_LOCATION = 143;

	//Result code
	public static final int RESULT_CODE_FORGOT_PASSWORD = 152;
	public static final int RESULT_CODE_FORMULAIRE_QUESTION = 132;
	public static final int RESULT_CODE_RESPONSE_QUESTION = 112;

	public static void goToMainActivity(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		// FLAG_ACTIVITY_SINGLE_TOP reuses a MainActivity already at the top of the task,
		// delivering this intent to onNewIntent instead of creating another instance; setFlags
		// replaces any flags set earlier.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}
    public static void goToLoginActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

	public static void goToForgotPasswordActivity(Context context) {
		Intent intent = new Intent(context, ForgotPasswordActivity.class);
		((Activity)context).startActivityForResult(intent, REQUEST_CODE_FORGOT_PASSWORD);
	}

    public static void goToFormulaireEntitesActivity(Context context, int auditItemPosition) {
        Intent intent = new Intent(context, FormulaireEntitesActivity.class);
        intent.putExtra(EXTRA_KEY_AUDIT_ITEM_POSITION, auditItemPosition);
        context.startActivity(intent);
    }

	/**
	 * The receiver reads the id, the label and the raw JSON string under the three EXTRA_KEY_
	 * keys; its outcome returns under REQUEST_CODE_FORMULAIRE_QUESTION.
	 */
	public static void goToQuestionListActivity(Context context, int auditItemId, String auditItemLabel, String guideEntiteJson) {
        Intent intent = new Intent(context, QuestionListActivity.class);
		intent.putExtra(EXTRA_KEY_AUDIT_ITEM_ID, auditItemId);
        intent.putExtra(EXTRA_KEY_AUDIT_ITEM_LABEL, auditItemLabel);
        intent.putExtra(EXTRA_KEY_GUIDE_ENTITE_JSON, guideEntiteJson);
		((Activity)context).startActivityForResult(intent, REQUEST_CODE_FORMULAIRE_QUESTION);
	}

    /**
     * The question title travels under EXTRA_KEY_AUDIT_ITEM_LABEL. The Parcelable QuestionData is
     * nested: it is put in its own Bundle under EXTRA_KEY_QUESTION_DATA, and that Bundle is stored
     * under BUNDLE_EXTRA_KEY_QUESTION_DATA, so the receiver must call getBundleExtra before
     * getParcelable.
     */
    public static void goToResponseChoiceActivity(Context context, int questionPosition, QuestionData questionData, String questionTitle) {
        Intent intent = new Intent(context, ResponseChoiceActivity.class);
		intent.putExtra(EXTRA_KEY_QUESTION_POSITION, questionPosition);
        intent.putExtra(EXTRA_KEY_AUDIT_ITEM_LABEL, questionTitle);

		Bundle bundle = new Bundle();
		bundle.putParcelable(EXTRA_KEY_QUESTION_DATA, questionData);
		intent.putExtra(BUNDLE_EXTRA_KEY_QUESTION_DATA, bundle);
		((Activity)context).startActivityForResult(intent, REQUEST_CODE_RESPONSE_QUESTION);
	}

}
