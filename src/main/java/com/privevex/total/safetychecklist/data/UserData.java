/*
 * Holds the signed-in user's profile, points and gift state, and turns two stored JSON strings
 * into lists that the rest of the app reads. One constructor rebuilds the object from
 * PreferencesUtil keys. The other takes server JSON plus the email and password it is given, and
 * writes every field back under those same keys, so a later call to the first constructor restores
 * the same state. Both constructors end by calling parseUserEntiteController and then
 * parseUserCheckList. Setters change one field and persist it at once, but never re-run either
 * parser.
 */
package com.privevex.total.safetychecklist.data;

import android.content.Context;

import com.privevex.total.safetychecklist.util.PreferencesUtil;
import com.privevex.total.safetychecklist.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance is a separate snapshot, so two instances built from the same preferences do not
 * see each other's field changes, although their setters write to the same stored keys.
 */
public class UserData {
    private int userId;
    private String userName;
    private String userEmail;
    private String userPassword;
    private int userPaysId;
    /**
     * Raw JSON object text whose arrays, keyed by entity type, feed the entite lists; it is kept
     * unparsed so it can be persisted and returned as is by its getter.
     */
    private String userEntitesControler;
    /**
     * Raw JSON array text of checklist audits that parseUserCheckList turns into
     * userAuditDataList.
     */
    private String userCheckList;
    private int userPoint;
    private boolean userCanSeeGift;
    private String userNextGiftName;
    private int userNextGiftPoint;

    /**
     * Starts empty so getUserAuditDataList never returns null, even when userCheckList is empty or
     * invalid and parsing stops before reassigning it.
     */
    private List<AuditData> userAuditDataList = new ArrayList<>();

    /**
     * Every entity list starts empty; parseUserEntiteController replaces them section by section,
     * so a list whose section is never reached keeps this empty instance.
     */
    private List<EntiteData> entiteChauffeurList = new ArrayList<>();
    private List<EntiteData> entiteClientList = new ArrayList<>();
    private List<EntiteData> entiteConducteurList = new ArrayList<>();
    private List<EntiteData> entiteDepotList = new ArrayList<>();
    private List<EntiteData> entiteRemorqueList = new ArrayList<>();
    private List<EntiteData> entiteSiteClientList = new ArrayList<>();
    private List<EntiteData> entiteTracteurList = new ArrayList<>();
    private List<EntiteData> entiteSocieteTransporteurList = new ArrayList<>();
    private List<EntiteData> entiteVoitureList = new ArrayList<>();
    private List<EntiteData> entiteEnginList = new ArrayList<>();
    private List<EntiteData> entiteEEntrepriseList = new ArrayList<>();
    private List<EntiteData> entiteChantierList = new ArrayList<>();
    private List<EntiteData> entiteEquipementList = new ArrayList<>();


    /**
     * Restores a user from stored preferences with defaults of 0, empty string and false, so with
     * nothing stored the id is 0 and both JSON strings are empty; parsing an empty string throws
     * inside the parse methods, is caught there, and leaves every list empty.
     */
    public UserData(Context context) {
        this.userId = PreferencesUtil.getInstance(context).getInt("user_id",0);
        this.userName = PreferencesUtil.getInstance(context).getString("user_name","");
        this.userPaysId = PreferencesUtil.getInstance(context).getInt("user_pays_id",0);
        this.userEmail = PreferencesUtil.getInstance(context).getString("user_email","");
        this.userPassword = PreferencesUtil.getInstance(context).getString("user_pwd","");
        this.userEntitesControler = PreferencesUtil.getInstance(context).getString("entitesControler","");
        this.userCheckList = PreferencesUtil.getInstance(context).getString("checklist","");
        this.userPoint = PreferencesUtil.getInstance(context).getInt("user_point",0);

        this.userCanSeeGift = PreferencesUtil.getInstance(context).getBoolean("user_can_see_gift",false);
        this.userNextGiftName = PreferencesUtil.getInstance(context).getString("user_next_gift_name","");
        this.userNextGiftPoint = PreferencesUtil.getInstance(context).getInt("user_next_gift_point",0);

        // Both parsers read the string fields, so they must run after every field above is
        // assigned.
        parseUserEntiteController();
        parseUserCheckList();
    }

    /**
     * Builds a user from a server JSON object, taking email and pwd from the caller because the
     * object is not read for them. Missing keys fall back to 0, empty string or false through the
     * opt methods, and each value is then saved under the key the other constructor reads, for
     * example JSON pays_id is stored as user_pays_id.
     */
    public UserData(Context context, String email, String pwd, JSONObject jsonObject) {
        this.userEmail = email;
        this.userPassword = pwd;

        this.userId = jsonObject.optInt("id",0);
        this.userName = jsonObject.optString("username","");
        this.userPaysId = jsonObject.optInt("pays_id",0);
        this.userEntitesControler = jsonObject.optString("entitesControler","");
        this.userCheckList = jsonObject.optString("checklist","");
        this.userPoint = jsonObject.optInt("point",0);

        this.userCanSeeGift = jsonObject.optBoolean("can_see_gift",false);
        this.userNextGiftName = jsonObject.optString("next_gift_name","");
        this.userNextGiftPoint = jsonObject.optInt("next_gift_point",0);

        // These keys must stay identical to the ones in the preferences constructor, or a later
        // restore reads defaults instead of the saved values.
        PreferencesUtil.getInstance(context).putString("user_email",this.userEmail);
        PreferencesUtil.getInstance(context).putString("user_pwd",this.userPassword);

        PreferencesUtil.getInstance(context).putInt("user_id",this.userId);
        PreferencesUtil.getInstance(context).putString("user_name",this.userName);
        PreferencesUtil.getInstance(context).putInt("user_pays_id",this.userPaysId);
        PreferencesUtil.getInstance(context).putString("entitesControler",this.userEntitesControler);
        PreferencesUtil.getInstance(context).putString("checklist",this.userCheckList);
        PreferencesUtil.getInstance(context).putInt("user_point",this.userPoint);

        PreferencesUtil.getInstance(context).putBoolean("user_can_see_gift",this.userCanSeeGift);
        PreferencesUtil.getInstance(context).putString("user_next_gift_name",this.userNextGiftName);
        PreferencesUtil.getInstance(context).putInt("user_next_gift_point",this.userNextGiftPoint);

        parseUserEntiteController();
        parseUserCheckList();
    }

    /**
     * The id, country id and both JSON strings are assigned only in the constructors in this file,
     * unlike name, email, password, points and gift fields, which also have setters.
     */
    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Updates the field and its stored copy together, so a UserData built later from preferences
     * sees the new name.
     */
    public void setUserName(String userName, Context context) {
        this.userName = userName;
        PreferencesUtil.getInstance(context).putString("user_name",this.userName);
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail, Context context) {
        this.userEmail = userEmail;
        PreferencesUtil.getInstance(context).putString("user_email",this.userEmail);
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword, Context context) {
        this.userPassword = userPassword;
        PreferencesUtil.getInstance(context).putString("user_pwd",this.userPassword);
    }

    public int getUserPaysId() {
        return userPaysId;
    }

    /**
     * Returns the raw string, not the parsed lists; it can be empty when nothing was stored or
     * received.
     */
    public String getUserEntitesControler() {
        return userEntitesControler;
    }

    public String getUserCheckList() {
        return userCheckList;
    }

    public int getUserPoint() {
        return userPoint;
    }

    /**
     * Only this field and its stored value change; the gift flag and next gift point are not
     * recomputed from it.
     */
    public void setUserPoint(int userPoint, Context context) {
        this.userPoint = userPoint;
        PreferencesUtil.getInstance(context).putInt("user_point",this.userPoint);
    }

    public boolean isUserCanSeeGift() {
        return userCanSeeGift;
    }

    /**
     * Each gift setter persists on its own, so changing name, point and visibility together takes
     * three calls.
     */
    public void setUserCanSeeGift(boolean userCanSeeGift, Context context) {
        this.userCanSeeGift = userCanSeeGift;
        PreferencesUtil.getInstance(context).putBoolean("user_can_see_gift",this.userCanSeeGift);
    }

    public String getUserNextGiftName() {
        return userNextGiftName;
    }

    public void setUserNextGiftName(String userNextGiftName, Context context) {
        this.userNextGiftName = userNextGiftName;
        PreferencesUtil.getInstance(context).putString("user_next_gift_name",this.userNextGiftName);
    }

    public int getUserNextGiftPoint() {
        return userNextGiftPoint;
    }

    public void setUserNextGiftPoint(int userNextGiftPoint, Context context) {
        this.userNextGiftPoint = userNextGiftPoint;
        PreferencesUtil.getInstance(context).putInt("user_next_gift_point",this.userNextGiftPoint);
    }

    /**
     * Reads userEntitesControler as one JSON object and maps each known array key to its list of
     * EntiteData id and label pairs. A JSONException, from invalid text or from an array element
     * that is not an object, jumps to the catch: lists filled so far keep their entries, and every
     * later section is skipped.
     */
    private void parseUserEntiteController(){
        try {
            // An empty string, as stored on first run, throws here before any list is replaced.
            JSONObject jsonObjectInfos = new JSONObject(this.userEntitesControler);

            int id;
            String item;

            /********* Chauffeur **********/
            this.entiteChauffeurList = new ArrayList<>();
            // The list was just replaced with a new empty one, so an absent or non-array key
            // leaves it empty. The label is nom and prenom joined by one space, e.g. nom "X" and
            // prenom "Y" give "X Y"; an empty nom gives "Y" with no leading space, while an empty
            // prenom leaves "X " with a trailing space.
            JSONArray jsonArrayChauffeur = jsonObjectInfos.optJSONArray("Chauffeur");
            if (jsonArrayChauffeur != null) {
                for (int i = 0; i < jsonArrayChauffeur.length(); i++) {
                    JSONObject jsonObjectChauffeur = jsonArrayChauffeur.getJSONObject(i);

                    // A missing or non-numeric id becomes 0, so several entries can share id 0.
                    id = jsonObjectChauffeur.optInt("id",0);

                    String nom = jsonObjectChauffeur.optString("nom","");
                    if (!StringUtil.isEmpty(nom))
                        nom += " ";
                    String prenom = jsonObjectChauffeur.optString("prenom","");
                    item = nom+prenom;

                    this.entiteChauffeurList.add(new EntiteData(id,item));
                }
            }

            /********* /Chauffeur **********/
            /********* Client **********/
            this.entiteClientList = new ArrayList<>();
            // Client labels follow the same nom, space, prenom rule as Chauffeur.
            JSONArray jsonArrayClient = jsonObjectInfos.optJSONArray("Client");
            if (jsonArrayClient != null) {
                for (int i = 0; i < jsonArrayClient.length(); i++) {
                    JSONObject jsonObjectClient = jsonArrayClient.getJSONObject(i);

                    id = jsonObjectClient.optInt("id",0);

                    String nom = jsonObjectClient.optString("nom","");
                    if (!StringUtil.isEmpty(nom))
                        nom += " ";
                    String prenom = jsonObjectClient.optString("prenom","");
                    item = nom+prenom;

                    this.entiteClientList.add(new EntiteData(id,item));
                }
            }
            /********* /Client **********/
            /********* Conducteur **********/
            this.entiteConducteurList = new ArrayList<>();
            // From here on each section takes a single string field as the label; the field
            // differs by type, nom here and immatriculation for Remorque, Tracteur and Voiture.
            JSONArray jsonArrayConducteur = jsonObjectInfos.optJSONArray("Conducteur");
            if (jsonArrayConducteur != null) {
                for (int i = 0; i < jsonArrayConducteur.length(); i++) {
                    JSONObject jsonObjectConducteur = jsonArrayConducteur.getJSONObject(i);

                    id = jsonObjectConducteur.optInt("id",0);

                    item = jsonObjectConducteur.optString("nom","");

                    this.entiteConducteurList.add(new EntiteData(id,item));
                }
            }
            /********* /Conducteur **********/
            /********* Depot **********/
            this.entiteDepotList = new ArrayList<>();
            JSONArray jsonArrayDepot = jsonObjectInfos.optJSONArray("Depot");
            if (jsonArrayDepot != null) {
                for (int i = 0; i < jsonArrayDepot.length(); i++) {
                    JSONObject jsonObjectDepot = jsonArrayDepot.getJSONObject(i);

                    id = jsonObjectDepot.optInt("id",0);

                    item = jsonObjectDepot.optString("nom","");

                    this.entiteDepotList.add(new EntiteData(id,item));
                }
            }
            /********* /Depot **********/
            /********* Remorque **********/
            this.entiteRemorqueList = new ArrayList<>();
            JSONArray jsonArrayRemorque = jsonObjectInfos.optJSONArray("Remorque");
            if (jsonArrayRemorque != null) {
                for (int i = 0; i < jsonArrayRemorque.length(); i++) {
                    JSONObject jsonObjectRemorque = jsonArrayRemorque.getJSONObject(i);

                    id = jsonObjectRemorque.optInt("id",0);

                    item = jsonObjectRemorque.optString("immatriculation","");

                    this.entiteRemorqueList.add(new EntiteData(id,item));
                }
            }
            /********* /Remorque **********/
            /********* SiteClient **********/
            this.entiteSiteClientList = new ArrayList<>();
            JSONArray jsonArraySiteClient = jsonObjectInfos.optJSONArray("SiteClient");
            if (jsonArraySiteClient != null) {
                for (int i = 0; i < jsonArraySiteClient.length(); i++) {
                    JSONObject jsonObjectSiteClient = jsonArraySiteClient.getJSONObject(i);

                    id = jsonObjectSiteClient.optInt("id",0);

                    item = jsonObjectSiteClient.optString("nom","");

                    this.entiteSiteClientList.add(new EntiteData(id,item));
                }
            }
            /********* /SiteClient **********/
            /********* Tracteur **********/
            this.entiteTracteurList = new ArrayList<>();
            JSONArray jsonArrayTracteur = jsonObjectInfos.optJSONArray("Tracteur");
            if (jsonArrayTracteur != null) {
                for (int i = 0; i < jsonArrayTracteur.length(); i++) {
                    JSONObject jsonObjectTracteur = jsonArrayTracteur.getJSONObject(i);

                    id = jsonObjectTracteur.optInt("id",0);

                    item = jsonObjectTracteur.optString("immatriculation","");

                    this.entiteTracteurList.add(new EntiteData(id,item));
                }
            }
            /********* /Tracteur **********/

            /********* TRANSPORTEUR **********/
            this.entiteSocieteTransporteurList = new ArrayList<>();
            // The JSON key is Transporteur, but the results go to entiteSocieteTransporteurList.
            JSONArray jsonArrayTransporteur = jsonObjectInfos.optJSONArray("Transporteur");
            if (jsonArrayTransporteur != null) {
                for (int i = 0; i < jsonArrayTransporteur.length(); i++) {
                    JSONObject jsonObjectTransporteur = jsonArrayTransporteur.getJSONObject(i);

                    id = jsonObjectTransporteur.optInt("id",0);

                    item = jsonObjectTransporteur.optString("nom","");

                    this.entiteSocieteTransporteurList.add(new EntiteData(id,item));
                }
            }
            /********* /TRANSPORTEUR **********/

            /********* VOITURE **********/
            this.entiteVoitureList = new ArrayList<>();
            JSONArray jsonArrayVoiture = jsonObjectInfos.optJSONArray("Voiture");
            if (jsonArrayVoiture != null) {
                for (int i = 0; i < jsonArrayVoiture.length(); i++) {
                    JSONObject jsonObjectVoiture = jsonArrayVoiture.getJSONObject(i);

                    id = jsonObjectVoiture.optInt("id",0);

                    item = jsonObjectVoiture.optString("immatriculation","");

                    this.entiteVoitureList.add(new EntiteData(id,item));
                }
            }
            /********* /VOITURE **********/
            /********* ENGIN **********/
            this.entiteEnginList = new ArrayList<>();
            // This key and the ones after it are lowercase or snake case, and the label comes from
            // immatricule rather than immatriculation; keys are matched exactly, so a different
            // spelling or case yields an empty list.
            JSONArray jsonArrayEngin = jsonObjectInfos.optJSONArray("engin");
            if (jsonArrayEngin != null) {
                for (int i = 0; i < jsonArrayEngin.length(); i++) {
                    JSONObject jsonObjectEngin = jsonArrayEngin.getJSONObject(i);

                    id = jsonObjectEngin.optInt("id",0);

                    item = jsonObjectEngin.optString("immatricule","");

                    this.entiteEnginList.add(new EntiteData(id,item));
                }
            }
            /********* /ENGIN **********/
            /********* ENTREPRISE Exterieur **********/
            this.entiteEEntrepriseList = new ArrayList<>();
            // The label comes from raisonSocial.
            JSONArray jsonArrayEntreprise = jsonObjectInfos.optJSONArray("entreprise_exterieure");
            if (jsonArrayEntreprise != null) {
                for (int i = 0; i < jsonArrayEntreprise.length(); i++) {
                    JSONObject jsonObjectEntreprise = jsonArrayEntreprise.getJSONObject(i);

                    id = jsonObjectEntreprise.optInt("id",0);

                    item = jsonObjectEntreprise.optString("raisonSocial","");

                    this.entiteEEntrepriseList.add(new EntiteData(id,item));
                }
            }
            /********* /ENTREPRISE Exterieur **********/
            /********* EQUIPMENT **********/
            this.entiteEquipementList = new ArrayList<>();
            // Equipment is parsed before chantier, the reverse of the field order; the sections do
            // not depend on each other, so the order only decides which lists are skipped when an
            // earlier section throws.
            JSONArray jsonArrayEquipment = jsonObjectInfos.optJSONArray("equipement");
            if (jsonArrayEquipment != null) {
                for (int i = 0; i < jsonArrayEquipment.length(); i++) {
                    JSONObject jsonObjectEquipment = jsonArrayEquipment.getJSONObject(i);

                    id = jsonObjectEquipment.optInt("id",0);

                    item = jsonObjectEquipment.optString("modele","");

                    this.entiteEquipementList.add(new EntiteData(id,item));
                }
            }
            /********* /EQUIPMENT **********/
            /********* CHANTIER **********/
            this.entiteChantierList = new ArrayList<>();
            JSONArray jsonArrayChantier = jsonObjectInfos.optJSONArray("chantier");
            if (jsonArrayChantier != null) {
                for (int i = 0; i < jsonArrayChantier.length(); i++) {
                    JSONObject jsonObjectChantier = jsonArrayChantier.getJSONObject(i);

                    id = jsonObjectChantier.optInt("id",0);

                    item = jsonObjectChantier.optString("natureProjet","");

                    this.entiteChantierList.add(new EntiteData(id,item));
                }
            }
            /********* /CHANTIER **********/

        } catch (JSONException e) {
            // Only the stack trace is printed; callers get no signal and see whatever the lists
            // held when parsing stopped.
            e.printStackTrace();
        }
    }

    /**
     * Turns userCheckList, a JSON array of objects, into AuditData entries in array order, using 0
     * or an empty string for any missing key.
     */
    private void parseUserCheckList(){
        try {
            // Parsing happens before the list is replaced, so an empty or invalid string keeps the
            // previous list, which during construction is the empty initial one.
            JSONArray jsonArrayCheckList = new JSONArray(this.userCheckList);

            // Once replaced, an element that is not an object throws and leaves only the audits
            // read before it.
            this.userAuditDataList = new ArrayList<>();
            for (int i = 0; i < jsonArrayCheckList.length(); i++){
                JSONObject jsonObjectAudit = jsonArrayCheckList.getJSONObject(i);

                AuditData auditData = new AuditData();
                auditData.setAuditId(jsonObjectAudit.optInt("id",0));
                auditData.setAuditLabel(jsonObjectAudit.optString("libelle",""));
                auditData.setAuditImageUrl(jsonObjectAudit.optString("image",""));
                // The key is read as gudie_entitee exactly, so the incoming JSON must use that
                // spelling for the value to be picked up.
                auditData.setAuditGuideEntite(jsonObjectAudit.optString("gudie_entitee",""));

                this.userAuditDataList.add(auditData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Getters hand out the live lists, so a caller that adds or removes items changes this
     * object's data directly.
     */
    public List<EntiteData> getEntiteChauffeurList() {
        return entiteChauffeurList;
    }

    public List<EntiteData> getEntiteClientList() {
        return entiteClientList;
    }

    public List<EntiteData> getEntiteConducteurList() {
        return entiteConducteurList;
    }

    public List<EntiteData> getEntiteDepotList() {
        return entiteDepotList;
    }

    public List<EntiteData> getEntiteRemorqueList() {
        return entiteRemorqueList;
    }

    public List<EntiteData> getEntiteSiteClientList() {
        return entiteSiteClientList;
    }

    public List<EntiteData> getEntiteTracteurList() {
        return entiteTracteurList;
    }

    public List<EntiteData> getEntiteSocieteTransporteurList() {
        return entiteSocieteTransporteurList;
    }

    public List<EntiteData> getEntiteVoitureList() {
        return entiteVoitureList;
    }

    public List<EntiteData> getEntiteEnginList() {
        return entiteEnginList;
    }

    public List<EntiteData> getEntiteEEntrepriseList() {
        return entiteEEntrepriseList;
    }

    public List<EntiteData> getEntiteChantierList() {
        return entiteChantierList;
    }

    public List<EntiteData> getEntiteEquipementList() {
        return entiteEquipementList;
    }

    /**
     * Same live list as the field; it is replaced, not cleared, whenever parseUserCheckList gets
     * past its first parse.
     */
    public List<AuditData> getUserAuditDataList() {
        return userAuditDataList;
    }

    @Override
    public String toString() {
        // Leaves out the password, the two raw JSON strings and all parsed lists, so printing this
        // shows only the scalar profile and gift fields.
        return "UserData{" +
                "userNextGiftPoint=" + userNextGiftPoint +
                ", userNextGiftName='" + userNextGiftName + '\'' +
                ", userCanSeeGift=" + userCanSeeGift +
                ", userPoint=" + userPoint +
                ", userEmail='" + userEmail + '\'' +
                ", userPaysId=" + userPaysId +
                ", userName='" + userName + '\'' +
                ", userId=" + userId +
                '}';
    }
}
