/*
 * Parcelable checklist question together with the user's answer to it: id, label and type code,
 * then an answer value, a free-text answer, a note and a photo path. parseListQuestion fills only
 * the question part from a JSON array and leaves the answer fields at their defaults until setters
 * change them. writeToParcel and the private Parcel constructor carry all seven fields through a
 * Bundle keyed by field name. equals and hashCode both depend on questionId alone, so instances
 * behave consistently in hash-based collections.
 */
package com.privevex.total.safetychecklist.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionData implements Parcelable {

    public static final Parcelable.Creator<QuestionData> CREATOR = new Parcelable.Creator<QuestionData>() {
        public QuestionData[] newArray(int size) {
            return new QuestionData[size];
        }

        @Override
        public QuestionData createFromParcel(Parcel source) {
            return new QuestionData(source);
        }
    };

    /**
     * Données principales
     */
    private int questionId;                 // Identifiant de la question
    private String questionLabel;           // Libellé de la question
    private int questionType;               // Type de question

    /**
     * Caractéristiques de la réponse
     */
    private int responseValue = -1;
    /**
     * The free-text, note and photo fields start null and stay null unless set. Bundle round-trips
     * keep a null as null.
     */
    private String responseValueLibre = null;
    private String responseNote = null;
    private String responsePhotoPath = null;

    public QuestionData() {
    }

    private QuestionData(Parcel parcel) {
        Bundle bundle = parcel.readBundle(QuestionData.class.getClassLoader());
        readFromBundle(bundle);
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public String getQuestionLabel() {
        return questionLabel;
    }

    public void setQuestionLabel(String questionLabel) {
        this.questionLabel = questionLabel;
    }

    public int getQuestionType() {
        return questionType;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }

    public int getResponseValue() {
        return responseValue;
    }

    public void setResponseValue(int responseValue) {
        this.responseValue = responseValue;
    }

    public String getResponseValueLibre() {
        return responseValueLibre;
    }

    public void setResponseValueLibre(String responseValueLibre) {
        this.responseValueLibre = responseValueLibre;
    }

    public String getResponseNote() {
        return responseNote;
    }

    public void setResponseNote(String responseNote) {
        this.responseNote = responseNote;
    }

    public String getResponsePhotoPath() {
        return responsePhotoPath;
    }

    public void setResponsePhotoPath(String responsePhotoPath) {
        this.responsePhotoPath = responsePhotoPath;
    }

    @Override
    public String toString() {
        return "QuestionData{" +
                "questionId=" + questionId +
                ", questionLabel='" + questionLabel + '\'' +
                ", questionType=" + questionType +
                ", responseValue=" + responseValue +
                ", responseValueLibre=" + responseValueLibre +
                ", responseNote='" + responseNote + '\'' +
                ", responsePhotoPath='" + responsePhotoPath + '\'' +
                '}';
    }

    /**
     * Returns null for a null array, otherwise a list with one entry per JSON object read. The
     * keys id, question and typeQuestion map to id, label and type, with 0 or the empty string
     * when absent. For example, {"id":7,"typeQuestion":2} gives id 7, an empty label and type 2
     * (QUESTION_OUI_NON_NA). A non-object entry throws JSONException, which stops the loop and
     * keeps only the entries read so far.
     */
    public static List<QuestionData> parseListQuestion(JSONArray pListQuestionArray) {
        // Liste des questionData à retourner
        List<QuestionData> toReturn = null;

        // Récupération des informations du questionData
        if (pListQuestionArray != null) {
            toReturn = new ArrayList<>();

            try {
                for (int j = 0; j < pListQuestionArray.length(); j++) {
                    JSONObject tmpQuestionObject = pListQuestionArray.getJSONObject(j);
                    if (tmpQuestionObject != null) {
                        QuestionData tmpQuestionData = new QuestionData();

                        tmpQuestionData.setQuestionId(tmpQuestionObject.optInt("id", 0));
                        tmpQuestionData.setQuestionLabel(tmpQuestionObject.optString("question", ""));
                        tmpQuestionData.setQuestionType(tmpQuestionObject.optInt("typeQuestion", 0));

                        toReturn.add(tmpQuestionData);
                    }
                }
            } catch (JSONException pException) {
                // The exception is only logged, so the caller gets the partial list with no sign
                // of the failure.
                pException.printStackTrace();
            }
        }

        return toReturn;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All seven fields are written, answer fields included, so an answered question keeps its
        // answer, note and photo path when passed through a Parcel.
        Bundle bundle = new Bundle();

        bundle.putInt("questionId", questionId);
        bundle.putString("questionLabel", questionLabel);
        bundle.putInt("questionType", questionType);
        bundle.putInt("responseValue", responseValue);
        bundle.putString("responseValueLibre", responseValueLibre);
        bundle.putString("responseNote", responseNote);
        bundle.putString("responsePhotoPath", responsePhotoPath);

        dest.writeBundle(bundle);
    }

    private void readFromBundle(Bundle bundle) {
        questionId = bundle.getInt("questionId");
        questionLabel = bundle.getString("questionLabel");
        questionType = bundle.getInt("questionType");
        // getInt returns 0 for a missing key, not -1, so a Bundle without responseValue would read
        // back as REPONSE_NON rather than as unanswered.
        responseValue = bundle.getInt("responseValue");
        responseValueLibre = bundle.getString("responseValueLibre");
        responseNote = bundle.getString("responseNote");
        responsePhotoPath = bundle.getString("responsePhotoPath");
    }

    @Override
    public boolean equals(Object pObj) {
        if (pObj == null) {
            return false;
        } else {
            return ((QuestionData) pObj).getQuestionId() == questionId;
        }
    }

    @Override
    public int hashCode() {
        // Consistent with equals, because equal ids give equal hashes; for example, question 7
        // hashes to 7.
        return questionId;
    }
}
