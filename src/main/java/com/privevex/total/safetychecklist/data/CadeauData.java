/*
 * Parcelable model for a gift: its id, label, image path and points cost. parseListGifts builds a
 * list of gifts from a JSON array, reading each entry with defaults for absent keys. writeToParcel
 * and the private Parcel constructor move the four fields through a Bundle keyed by field name.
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

public class CadeauData implements Parcelable {

    public static final Parcelable.Creator<CadeauData> CREATOR = new Parcelable.Creator<CadeauData>() {
        public CadeauData[] newArray(int size) {
            return new CadeauData[size];
        }

        @Override
        public CadeauData createFromParcel(Parcel source) {
            return new CadeauData(source);
        }
    };

    private int mGiftId;                // Identifiant du cadeau
    private String mGiftLabel;          // Libellé du cadeau
    private String mGiftImagePath;      // Chemin de l'image associée au cadeau
    private int mGiftPoints;            // Points nécessaires pour obtenir le cadeau

    public CadeauData() {
    }

    public int getGiftId() {
        return mGiftId;
    }

    public void setGiftId(int pGiftId) {
        mGiftId = pGiftId;
    }

    public String getGiftLabel() {
        return mGiftLabel;
    }

    public void setGiftLabel(String pGiftLabel) {
        mGiftLabel = pGiftLabel;
    }

    public String getGiftImagePath() {
        return mGiftImagePath;
    }

    public void setGiftImagePath(String pGiftImagePath) {
        mGiftImagePath = pGiftImagePath;
    }

    public int getGiftPoints() {
        return mGiftPoints;
    }

    public void setGiftPoints(int pGiftPoints) {
        mGiftPoints = pGiftPoints;
    }

    /**
     * Returns null when the array is null, and an empty list when the array has no entries. Each
     * object's keys id, libelle, image and point map to the four fields, and optInt and optString
     * fall back to 0 and the empty string when a key is absent. For example,
     * {"id":3,"libelle":"Mug"} gives id 3, label Mug, an empty image path and 0 points.
     */
    public static List<CadeauData> parseListGifts(JSONArray pListGiftsArray) {
        // Liste des cadeauData à retourner
        List<CadeauData> toReturn = null;

        // Récupération des informations du cadeauData
        if (pListGiftsArray != null) {
            toReturn = new ArrayList<>();

            try {
                for (int j = 0; j < pListGiftsArray.length(); j++) {
                    // getJSONObject throws JSONException when entry j is not an object. The catch
                    // below then ends the whole loop, so the list keeps only the entries parsed
                    // before it.
                    JSONObject tmpGiftObject = pListGiftsArray.getJSONObject(j);
                    if (tmpGiftObject != null) {
                        CadeauData tmpCadeauData = new CadeauData();

                        tmpCadeauData.setGiftId(tmpGiftObject.optInt("id", 0));
                        tmpCadeauData.setGiftLabel(tmpGiftObject.optString("libelle", ""));
                        tmpCadeauData.setGiftImagePath(tmpGiftObject.optString("image", ""));
                        tmpCadeauData.setGiftPoints(tmpGiftObject.optInt("point", 0));


                        toReturn.add(tmpCadeauData);
                    }
                }
            } catch (JSONException pException) {
                // The exception is only logged, and the partial list is still returned to the
                // caller.
                pException.printStackTrace();
            }
        }

        return toReturn;
    }

    @Override
    public String toString() {
        return "CadeauData{" +
                "mGiftId=" + mGiftId +
                ", mGiftLabel='" + mGiftLabel + '\'' +
                ", mGiftImagePath='" + mGiftImagePath + '\'' +
                ", mGiftPoints=" + mGiftPoints +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These keys must match the ones read in readFromBundle. If an int key is missing there,
        // its field reads back as 0.
        Bundle bundle = new Bundle();

        bundle.putInt("mGiftId", mGiftId);
        bundle.putString("mGiftLabel", mGiftLabel);
        bundle.putString("mGiftImagePath", mGiftImagePath);
        bundle.putInt("mGiftPoints", mGiftPoints);

        dest.writeBundle(bundle);
    }

    private void readFromBundle(Bundle bundle) {
        mGiftId = bundle.getInt("mGiftId");
        mGiftLabel = bundle.getString("mGiftLabel");
        mGiftImagePath = bundle.getString("mGiftImagePath");
        mGiftPoints = bundle.getInt("mGiftPoints");
    }

    private CadeauData(Parcel parcel) {
        // Reads back the Bundle written by writeToParcel and fills the fields through
        // readFromBundle.
        Bundle bundle = parcel.readBundle(CadeauData.class.getClassLoader());
        readFromBundle(bundle);
    }
}
