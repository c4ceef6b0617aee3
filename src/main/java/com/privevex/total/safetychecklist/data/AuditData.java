/*
 * Parcelable holder for one audit's id, image URL, label and entity-type label. writeToParcel
 * packs the fields into a Bundle under their own names, and the private Parcel constructor that
 * CREATOR calls unpacks them through readFromBundle, so the keys must match on both sides.
 * Equality compares only the id.
 */
package com.privevex.total.safetychecklist.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class AuditData implements Parcelable {

    /**
     * The platform uses this to rebuild instances from a Parcel, and newArray backs typed arrays
     * of them.
     */
    public static final Parcelable.Creator<AuditData> CREATOR = new Parcelable.Creator<AuditData>() {
        public AuditData[] newArray(int size) {
            return new AuditData[size];
        }

        @Override
        public AuditData createFromParcel(Parcel source) {
            return new AuditData(source);
        }
    };

    /**
     * Données principales
     */
    private int mAuditId;                   // Identifiant de l'audit
    private String mAuditImageUrl;          // URL de l'image associée à l'audit
    private String mAuditLabel;             // Libellé de l'audit
    private String mAuditGuideEntite;       // Libellé du type d'entité concernée par cet audit

    public AuditData() {
    }

    public int getAuditId() {
        return mAuditId;
    }

    public void setAuditId(int pAuditId) {
        mAuditId = pAuditId;
    }

    public String getAuditImageUrl() {
        return mAuditImageUrl;
    }

    public void setAuditImageUrl(String pAuditImageUrl) {
        mAuditImageUrl = pAuditImageUrl;
    }

    public String getAuditLabel() {
        return mAuditLabel;
    }

    public void setAuditLabel(String pAuditLabel) {
        mAuditLabel = pAuditLabel;
    }

    public String getAuditGuideEntite() {
        return mAuditGuideEntite;
    }

    public void setAuditGuideEntite(String pAuditGuideEntite) {
        mAuditGuideEntite = pAuditGuideEntite;
    }

    @Override
    public String toString() {
        return "AuditData{"
                + "mAuditId=" + mAuditId
                + ", mAuditImageUrl='" + mAuditImageUrl + '\''
                + ", mAuditLabel='" + mAuditLabel + '\''
                + ", mAuditGuideEntite='" + mAuditGuideEntite + '\''
                + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Wrapping the fields in a Bundle keyed by name means the read order need not mirror the
        // write order. Renaming a key here without the same change in readFromBundle silently
        // loses that field.
        Bundle bundle = new Bundle();
        bundle.putInt("mAuditId", mAuditId);
        bundle.putString("mAuditImageUrl", mAuditImageUrl);
        bundle.putString("mAuditLabel", mAuditLabel);
        bundle.putString("mAuditGuideEntite", mAuditGuideEntite);
        dest.writeBundle(bundle);
    }

    private void readFromBundle(Bundle bundle) {
        mAuditId = bundle.getInt("mAuditId");
        mAuditImageUrl = bundle.getString("mAuditImageUrl");
        mAuditLabel = bundle.getString("mAuditLabel");
        mAuditGuideEntite = bundle.getString("mAuditGuideEntite");
    }

    private AuditData(Parcel parcel) {
        // Using this class's loader lets the Bundle resolve its contents when it is unparcelled.
        Bundle bundle = parcel.readBundle(AuditData.class.getClassLoader());
        readFromBundle(bundle);
    }

    @Override
    public boolean equals(Object pObj) {
        // Only the id is compared, so two audits with different labels but the same id are equal.
        if (pObj == null) {
            return false;
        } else {
            return ((AuditData) pObj).getAuditId() == mAuditId;
        }
    }
}
