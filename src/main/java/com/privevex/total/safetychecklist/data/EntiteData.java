/*
 * Parcelable id and label pair for an entity, with a lookup that finds an entity's list position
 * by its label, ignoring case. Parcelling goes through a Bundle keyed by field name, written in
 * writeToParcel and read by the private constructor that CREATOR calls. Equality compares only the
 * id.
 */
package com.privevex.total.safetychecklist.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.privevex.total.safetychecklist.util.StringUtil;

import java.util.List;

public class EntiteData implements Parcelable {

    public static final Parcelable.Creator<EntiteData> CREATOR = new Parcelable.Creator<EntiteData>() {
        public EntiteData[] newArray(int size) {
            return new EntiteData[size];
        }

        @Override
        public EntiteData createFromParcel(Parcel source) {
            return new EntiteData(source);
        }
    };

    private int entiteId;               // ID de l'entité
    private String entiteLibelle;       // Libellé de l'entité

    public EntiteData() {
    }

    public EntiteData(int entiteId, String entiteLibelle) {
        this.entiteId = entiteId;
        this.entiteLibelle = entiteLibelle;
    }

    public int getEntiteId() {
        return entiteId;
    }

    public void setEntiteId(int entiteId) {
        this.entiteId = entiteId;
    }

    public String getEntiteLibelle() {
        return entiteLibelle;
    }

    public void setEntiteLibelle(String entiteLibelle) {
        this.entiteLibelle = entiteLibelle;
    }

    @Override
    public String toString() {
        return "EntiteData{" +
                "entiteId=" + entiteId +
                ", entiteLibelle=" + entiteLibelle +
                '}';
    }

    /**
     * Retourne la position d'une entité dans la liste par son libellé
     *
     * @param pList                     La liste d'entités
     * @param pEntiteLibelle            Le libellé de l'entité dont on veut la position
     * @return                          La position de l'entité ou -1 si introuvable
     */
    public static int getPositionForEntiteLabel(List<EntiteData> pList, String pEntiteLibelle) {
        // For example, searching for "Depot" in a list labelled ["Client", "DEPOT"] lowercases
        // both sides and returns 1. A label that StringUtil.isEmpty accepts returns -1 without
        // scanning the list.
        int toReturn = -1;

        if (StringUtil.isEmpty(pEntiteLibelle)) return toReturn;

        for (int i = 0; i < pList.size(); i++) {
            // The first match wins, so with duplicate labels the lower index is returned. Every
            // entry scanned before a match must have a non-null label, because toLowerCase is
            // called on it.
            if (pEntiteLibelle.toLowerCase().equals(pList.get(i).getEntiteLibelle().toLowerCase())) {
                toReturn = i;
                break;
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
        // Keys here must match readFromBundle. A missing entiteId key reads back as 0.
        Bundle bundle = new Bundle();
        bundle.putInt("entiteId", entiteId);
        bundle.putString("entiteLibelle", entiteLibelle);
        dest.writeBundle(bundle);
    }

    private void readFromBundle(Bundle bundle) {
        entiteId = bundle.getInt("entiteId");
        entiteLibelle = bundle.getString("entiteLibelle");
    }

    private EntiteData(Parcel parcel) {
        Bundle bundle = parcel.readBundle(EntiteData.class.getClassLoader());
        readFromBundle(bundle);
    }

    @Override
    public boolean equals(Object pObj) {

        if (pObj == null) {
            return false;
        } else {

            return ((EntiteData) pObj).getEntiteId() == entiteId;
        }
    }
}
