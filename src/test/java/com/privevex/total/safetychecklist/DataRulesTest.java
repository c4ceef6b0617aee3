/*
 * Checks how the data classes read the server's JSON, how they survive a Parcel round trip, and
 * how PreferencesUtil stores values. clearPrefs runs before each test, so UserData read from
 * preferences sees only what that test saved. dump flattens a UserData into one string, so a
 * single assertEquals covers every entity list in a fixed order and then the checklists.
 */
package com.privevex.total.safetychecklist;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.privevex.total.safetychecklist.data.*;
import com.privevex.total.safetychecklist.util.PreferencesUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** Parsing of the server's JSON, the parcels the screens pass and the saved preferences. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
    private final Context c = RuntimeEnvironment.getApplication();

    @Before
    public void clearPrefs() {
        // UserData(c) reads the saved user back from these preferences, so clearing them keeps one
        // test's login out of another.
        PreferencesUtil.getInstance(c).clearAll();
    }

    private static <T extends Parcelable> T parcel(T t, Parcelable.Creator<T> creator) {
        Parcel p = Parcel.obtain();
        t.writeToParcel(p, 0);
        // Without rewinding to position 0, createFromParcel would start reading after the data
        // just written.
        p.setDataPosition(0);
        return creator.createFromParcel(p);
    }

    private static String dump(UserData u) {
        StringBuilder b = new StringBuilder();
        // The expected strings follow this order, not the order of the JSON keys: Transporteur
        // (81) comes after Tracteur (71), and engin (121) comes before entreprise_exterieure
        // (111).
        for (List<EntiteData> l : Arrays.asList(u.getEntiteChauffeurList(), u.getEntiteClientList(),
                u.getEntiteConducteurList(), u.getEntiteDepotList(), u.getEntiteRemorqueList(),
                u.getEntiteSiteClientList(), u.getEntiteTracteurList(), u.getEntiteSocieteTransporteurList(),
                u.getEntiteVoitureList(), u.getEntiteEnginList(), u.getEntiteEEntrepriseList(),
                u.getEntiteEquipementList(), u.getEntiteChantierList())) {
            for (EntiteData e : l) b.append(e.getEntiteId()).append(' ').append(e.getEntiteLibelle()).append(',');
            // A bar closes every list, even an empty one, so a user with no entities dumps as 13
            // bars.
            b.append('|');
        }
        for (AuditData a : u.getUserAuditDataList())
            b.append(a.getAuditId() + " " + a.getAuditLabel() + " " + a.getAuditImageUrl() + " " + a.getAuditGuideEntite() + ";");
        return b.toString();
    }

    @Test
    public void userEntitiesAndChecklistsFromLoginAndFromPrefs() throws Exception {
        // The JSON uses unquoted keys and single quotes, which org.json reads leniently. Each
        // entity type takes its label from its own field (nom/prenom, immatriculation,
        // immatricule, raisonSocial, modele, natureProjet).
        JSONObject login = new JSONObject("{id:7,username:'cm',pays_id:1,point:120,entitesControler:{"
                + "Chauffeur:[{id:11,nom:'Dupont',prenom:'Jean'},{id:12,prenom:'Luc'}],Client:[{id:21,nom:'Roux',prenom:'Anne'}],"
                + "Conducteur:[{id:31,nom:'Marc'}],Depot:[{id:41,nom:'Dépôt \"Nord\"'}],Remorque:[{id:51,immatriculation:'AB-1'}],"
                + "SiteClient:[{id:61,nom:'Site'}],Tracteur:[{id:71,immatriculation:'GH-7'}],Transporteur:[{id:81,nom:'Lambert'}],"
                + "Voiture:[{id:91,immatriculation:'QR-3'}],engin:[{id:121,immatricule:'ENG-1'}],"
                + "entreprise_exterieure:[{id:111,raisonSocial:'Fournier'}],equipement:[{id:141,modele:'XA 90'}],"
                + "chantier:[{id:131,natureProjet:'Cuve'}]},checklist:[{id:1,libelle:'Camion',image:'https://x/1.png',"
                + "gudie_entitee:'1,9'},{id:2,libelle:'Site',gudie_entitee:'4'}]}");
        // Chauffeur 11 with nom Dupont and prenom Jean gives "Dupont Jean", while 12 with only a
        // prenom gives "Luc" with no leading space; the escaped quotes of the depot name are kept.
        String want = "11 Dupont Jean,12 Luc,|21 Roux Anne,|31 Marc,|41 Dépôt \"Nord\",|51 AB-1,|61 Site,|71 GH-7,|"
                + "81 Lambert,|91 QR-3,|121 ENG-1,|111 Fournier,|141 XA 90,|131 Cuve,|1 Camion https://x/1.png 1,9;2 Site  4;";
        assertEquals(want, dump(new UserData(c, "a@b.fr", "pw", login)));
        // The context-only constructor reads back what the login constructor saved and must give
        // the same string, quotes included.
        assertEquals(want, dump(new UserData(c)));

        PreferencesUtil.getInstance(c).clearAll(); // no user saved: empty lists
        assertEquals("|||||||||||||", dump(new UserData(c)));
    }

    @Test
    public void preferencesKeepQuotesAndUpgradeIntsStoredAsStrings() {
        PreferencesUtil p = PreferencesUtil.getInstance(c);
        p.putString("s", "say \"hi\"");
        assertEquals("say \"hi\"", p.getString("s", ""));
        p.putString("n", "42");
        // A value saved as the string "42" reads as the int 42 through getInt.
        assertEquals(42, p.getInt("n", 0));
        // That read rewrites the key as an int, so reading it as a string now throws; getInt keeps
        // working.
        assertThrows(ClassCastException.class, () -> p.getString("n", "")); // now saved as an int
        assertEquals(42, p.getInt("n", 0));
    }

    @Test
    public void questionsParseUpToABadElementAndKeepAnswersInAParcel() throws Exception {
        assertNull(QuestionData.parseListQuestion(null));
        // Parsing stops at 7, which is not an object, so {id:103} after it is dropped. {id:102}
        // keeps the default empty label and type 0.
        List<QuestionData> qs = QuestionData.parseListQuestion(
                new JSONArray("[{id:101,question:'Freins ?',typeQuestion:3},{id:102},7,{id:103}]"));
        assertEquals(2, qs.size());
        assertEquals("102  0", qs.get(1).getQuestionId() + " " + qs.get(1).getQuestionLabel() + " " + qs.get(1).getQuestionType());
        QuestionData q = parcel(qs.get(0), QuestionData.CREATOR);
        // Before any answer, the response value is -1 and the three response strings are null.
        assertEquals("101 Freins ? 3 -1 null null null", q.getQuestionId() + " " + q.getQuestionLabel() + " "
                + q.getQuestionType() + " " + q.getResponseValue() + " " + q.getResponseValueLibre() + " "
                + q.getResponseNote() + " " + q.getResponsePhotoPath());
        q.setResponseValue(4);
        q.setResponseValueLibre("libre");
        q.setResponseNote("note");
        q.setResponsePhotoPath("/p.jpg");
        // A second round trip checks that the answers written by the setters are parcelled too.
        q = parcel(q, QuestionData.CREATOR);
        assertEquals("4 libre note /p.jpg", q.getResponseValue() + " " + q.getResponseValueLibre() + " "
                + q.getResponseNote() + " " + q.getResponsePhotoPath());
    }

    @Test
    public void giftsParseUpToABadElementAndSurviveAParcel() throws Exception {
        assertNull(CadeauData.parseListGifts(null));
        // {} parses to id 0, empty label and image, and 0 points. 'x' stops the parse, so {id:6}
        // is never read.
        List<CadeauData> gs = CadeauData.parseListGifts(
                new JSONArray("[{id:5,libelle:'Sac',image:'https://x/sac.png',point:250},{},'x',{id:6}]"));
        assertEquals(2, gs.size());
        // The label and image are joined with no space between them: "0" + " " + "" + "" + " " +
        // "0" gives "0  0".
        assertEquals("0  0", gs.get(1).getGiftId() + " " + gs.get(1).getGiftLabel() + gs.get(1).getGiftImagePath() + " " + gs.get(1).getGiftPoints());
        CadeauData g = parcel(gs.get(0), CadeauData.CREATOR);
        assertEquals("5 Sac https://x/sac.png 250", g.getGiftId() + " " + g.getGiftLabel() + " " + g.getGiftImagePath() + " " + g.getGiftPoints());
    }

    @Test
    public void entityPositionByLabelIgnoresCase() {
        List<EntiteData> l = Arrays.asList(new EntiteData(11, "Dupont Jean"), new EntiteData(41, "Dépôt de Rouen"));
        // The label must match whole but case is ignored, accented capitals included; a prefix, a
        // blank or null gives -1.
        assertEquals(0, EntiteData.getPositionForEntiteLabel(l, "dupont JEAN"));
        assertEquals(1, EntiteData.getPositionForEntiteLabel(l, "DÉPÔT DE ROUEN"));
        assertEquals(-1, EntiteData.getPositionForEntiteLabel(l, "Dupont"));
        assertEquals(-1, EntiteData.getPositionForEntiteLabel(l, " "));
        assertEquals(-1, EntiteData.getPositionForEntiteLabel(l, null));
    }
}
