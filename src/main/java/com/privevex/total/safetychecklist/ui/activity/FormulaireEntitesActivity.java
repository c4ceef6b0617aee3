/*
 * Shows a form where the user picks, for one audit, an entity of each type the audit requires,
 * then builds a JSON map of the chosen ids and opens the audit's question list with it. onCreate
 * finds the views, loads the audit by the position passed in the intent, makes visible only the
 * pickers named in the audit's comma-separated type id list, and wires each picker to its own
 * adapter over the matching entity list. Each picker records its choice as an index into that
 * list. The index is updated only when the picker loses focus, and -1 means nothing valid is
 * chosen. The next button forces that focus change, builds the JSON from the recorded indexes, and
 * moves on only when every required type is filled and a data connection is available.
 */
package com.privevex.total.safetychecklist.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.privevex.total.safetychecklist.constant.DataConstant;
import com.privevex.total.safetychecklist.data.AuditData;
import com.privevex.total.safetychecklist.data.EntiteData;
import com.privevex.total.safetychecklist.data.UserData;
import com.privevex.total.safetychecklist.ui.adapter.GuideEntiteAutoCompleteAdapter;
import com.privevex.total.safetychecklist.util.DialogUtil;
import com.privevex.total.safetychecklist.util.IntentUtil;
import com.privevex.total.safetychecklist.util.NetworkUtil;
import com.privevex.total.safetychecklist.util.StringUtil;

import mobi.privevex.safetychecklist.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Formulaire Entites Activity
 */
public class FormulaireEntitesActivity extends AppCompatActivity {
    /**
     * Tag for the debug lines and the error line written while the JSON is built.
     */
    private static final String TAG = "FormulaireEntitesAct";

    /**
     * One picker per entity type. All are looked up in initView, and initData makes visible only
     * those the audit names.
     */
    private AutoCompleteTextView mEntiteChauffeurBtn;
    private AutoCompleteTextView mEntiteClientBtn;
    private AutoCompleteTextView mEntiteConducteurBtn;
    private AutoCompleteTextView mEntiteDepotBtn;
    private AutoCompleteTextView mEntiteRemorqueBtn;
    private AutoCompleteTextView mEntiteSiteClientBtn;
    private AutoCompleteTextView mEntiteTracteurBtn;
    private AutoCompleteTextView mEntiteSocieteTransporteurBtn;
    private AutoCompleteTextView mEntiteVoitureBtn;
    private AutoCompleteTextView mEntiteEnginBtn;
    private AutoCompleteTextView mEntiteEEntrepriseBtn;
    private AutoCompleteTextView mEntiteEquipementBtn;
    private AutoCompleteTextView mEntiteChantierBtn;
    /**
     * Next button. Its click handler validates the pickers, builds the JSON and opens the question
     * list.
     */
    private Button mSuivantBtn;

    /**
     * One adapter per picker, each built over the same mUserData list that the picker's focus
     * listener searches, so the suggestions and the index lookup always agree.
     */
    private GuideEntiteAutoCompleteAdapter mEntiteChauffeurAdapter;
    private GuideEntiteAutoCompleteAdapter mEntiteClientAdapter;
    private GuideEntiteAutoCompleteAdapter mEntiteConducteurAdapter;
    private GuideEntiteAutoCompleteAdapter mEntiteDepotAdapter;
    private GuideEntiteAutoCompleteAdapter mEntiteRemorqueAdapter;
    private GuideEntiteAutoCompleteAdapter mEntiteSiteClientAdapter;
    private GuideEntiteAutoCompleteAdapter mEntiteTracteurAdapter;
    private GuideEntiteAutoCompleteAdapter mEntiteSocieteTransporteurAdapter;
    private GuideEntiteAutoCompleteAdapter mEntiteVoitureAdapter;
    private GuideEntiteAutoCompleteAdapter mEntiteEnginAdapter;
    private GuideEntiteAutoCompleteAdapter mEntiteEEntrepriseAdapter;
    private GuideEntiteAutoCompleteAdapter mEntiteEquipementAdapter;
    private GuideEntiteAutoCompleteAdapter mEntiteChantierAdapter;

    /**
     * Entity type ids of the current audit, split from its comma-separated string. It is read
     * twice, once to show the pickers and once to build the JSON, so both passes see the same ids
     * in the same order.
     */
    private String[] mAuditGuideEntiteList;
    private int mSelectedPositionTemp;
    /**
     * Index of the chosen entry in the matching mUserData list, or -1 when nothing matches.
     * Written only by that picker's focus listener and read by constructGuideEntiteJson, so a value
     * is current only after the picker has lost focus.
     */
    private int mEntiteChauffeurPosition = -1;
    private int mEntiteClientPosition = -1;
    private int mEntiteConducteurPosition = -1;
    private int mEntiteDepotPosition = -1;
    private int mEntiteRemorquePosition = -1;
    private int mEntiteSiteClientPosition = -1;
    private int mEntiteTracteurPosition = -1;
    private int mEntiteSocieteTransporteurPosition = -1;
    private int mEntiteVoiturePosition = -1;
    private int mEntiteEnginPosition = -1;
    private int mEntiteEEntreprisePosition = -1;
    private int mEntiteEquipementPosition = -1;
    private int mEntiteChantierPosition = -1;
    /**
     * Source of the audit list and the per-type entity lists. Built once in initData and then
     * shared by the adapters, the focus listeners and the JSON builder.
     */
    private UserData mUserData;
    /**
     * Audit chosen on the previous screen. It supplies the title, the required type ids, and the
     * id and label handed to the question list.
     */
    private AuditData mAuditData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initView can find any view by id.
        setContentView(R.layout.activity_formulaire_entites);

        // The order matters: initData configures the pickers that initView looked up, and
        // initEvent wires the next button that initView also found.
        initView();
        initData();
        initEvent();
    }

    /**
     * Initialize the different views
     */
    private void initView() {
        // Shows the up arrow. A tap on it reaches onOptionsItemSelected as android.R.id.home,
        // which closes this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each lookup assumes the layout declares that id with an AutoCompleteTextView. Any other
        // widget type would throw ClassCastException here.
        mEntiteChauffeurBtn = findViewById(R.id.entite_chauffeur_btn);
        mEntiteClientBtn = findViewById(R.id.entite_client_btn);
        mEntiteConducteurBtn = findViewById(R.id.entite_conducteur_btn);
        mEntiteDepotBtn = findViewById(R.id.entite_depot_btn);
        mEntiteRemorqueBtn = findViewById(R.id.entite_remorque_btn);
        mEntiteSiteClientBtn = findViewById(R.id.entite_site_client_btn);
        mEntiteTracteurBtn = findViewById(R.id.entite_tracteur_btn);
        mEntiteSocieteTransporteurBtn = findViewById(R.id.entite_societe_transporteur_btn);
        mEntiteVoitureBtn = findViewById(R.id.entite_voiture_btn);
        mEntiteEnginBtn = findViewById(R.id.entite_engin_btn);
        mEntiteEEntrepriseBtn = findViewById(R.id.entite_eentreprise_btn);
        mEntiteEquipementBtn = findViewById(R.id.entite_equipement_btn);
        mEntiteChantierBtn = findViewById(R.id.entite_chantier_btn);
        mSuivantBtn = findViewById(R.id.formulaire_suivant_btn);
    }

    /**
     * Initialize the different Data
     */
    private void initData() {
        // Position of the audit in the user's audit list, sent by the caller. It falls back to 0
        // when the key is missing, but the intent must carry an extras bundle, and the index must
        // lie inside the list or get() below throws.
        int auditPosition = getIntent().getExtras().getInt("AuditItemPosition", 0);

        // The same UserData instance feeds every adapter below and every index lookup in the focus
        // listeners and the JSON builder.
        mUserData = new UserData(this);
        mAuditData = mUserData.getUserAuditDataList().get(auditPosition);
        setTitle(mAuditData.getAuditLabel());

        // Example: "1,9" gives {"1","9"}. Tokens are not trimmed, so every token must be a plain
        // integer for parseInt below.
        mAuditGuideEntiteList = mAuditData.getAuditGuideEntite().split(",");

        for (String guideId : mAuditGuideEntiteList) {
            // A token that is not an integer throws NumberFormatException here, and nothing in
            // onCreate catches it.
            switch (Integer.parseInt(guideId)) {
                // Pickers are only ever switched to VISIBLE in this loop and never hidden, so
                // pickers the audit does not name keep the visibility set by the layout.
                case DataConstant.ENTITE_CHAUFFEUR:
                    mEntiteChauffeurBtn.setVisibility(View.VISIBLE);
                    break;

                case DataConstant.ENTITE_CLIENT:
                    mEntiteClientBtn.setVisibility(View.VISIBLE);
                    break;

                case DataConstant.ENTITE_CONDUCTEUR:
                    mEntiteConducteurBtn.setVisibility(View.VISIBLE);
                    break;

                case DataConstant.ENTITE_DEPOT:
                    mEntiteDepotBtn.setVisibility(View.VISIBLE);
                    break;

                case DataConstant.ENTITE_REMORQUE:
                    mEntiteRemorqueBtn.setVisibility(View.VISIBLE);
                    break;

                case DataConstant.ENTITE_SITE_CLIENT:
                    mEntiteSiteClientBtn.setVisibility(View.VISIBLE);
                    break;

                case DataConstant.ENTITE_TRACTEUR:
                    mEntiteTracteurBtn.setVisibility(View.VISIBLE);
                    break;

                case DataConstant.ENTITE_SOCIETE_TRANSPORTEUR:
                    mEntiteSocieteTransporteurBtn.setVisibility(View.VISIBLE);
                    break;

                // Id 9 turns on three pickers at once. With "1,9" Chauffeur is made visible twice,
                // which changes nothing.
                case DataConstant.ENTITE_UNITE_TRANSPORT: // Chauffeur + Tracteur + Remorque
                    mEntiteChauffeurBtn.setVisibility(View.VISIBLE);
                    mEntiteTracteurBtn.setVisibility(View.VISIBLE);
                    mEntiteRemorqueBtn.setVisibility(View.VISIBLE);
                    break;

                case DataConstant.ENTITE_VOITURE:
                    mEntiteVoitureBtn.setVisibility(View.VISIBLE);
                    break;

                case DataConstant.ENTITE_EENTREPRISE:
                    mEntiteEEntrepriseBtn.setVisibility(View.VISIBLE);
                    break;

                case DataConstant.ENTITE_ENGIN:
                    mEntiteEnginBtn.setVisibility(View.VISIBLE);
                    break;

                case DataConstant.ENTITE_CHANTIER:
                    mEntiteChantierBtn.setVisibility(View.VISIBLE);
                    break;

                case DataConstant.ENTITE_EQUIPEMENT:
                    mEntiteEquipementBtn.setVisibility(View.VISIBLE);
                    break;

                // Ids outside 1 to 14 are ignored here and also in the JSON builder, so they
                // neither show a picker nor block the form.
                default:
                    break;
            }
        }

        // Chauffeur
        mEntiteChauffeurAdapter = new GuideEntiteAutoCompleteAdapter(this, R.layout.guide_entite_item_view, mUserData.getEntiteChauffeurList());

        // Threshold 1 starts filtering suggestions after the first typed character, instead of the
        // AutoCompleteTextView default of two.
        mEntiteChauffeurBtn.setAdapter(mEntiteChauffeurAdapter);
        mEntiteChauffeurBtn.setThreshold(1);
        // A tap opens the full list even before anything is typed, so the user can choose without
        // typing.
        mEntiteChauffeurBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEntiteChauffeurBtn.showDropDown();
            }
        });

        // The choice is checked on focus loss: the text is looked up by
        // EntiteData.getPositionForEntiteLabel in the same list the adapter shows. On focus gain
        // with an empty field, the list opens at once.
        mEntiteChauffeurBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    mEntiteChauffeurPosition = EntiteData.getPositionForEntiteLabel(mUserData.getEntiteChauffeurList(), mEntiteChauffeurBtn.getText().toString());
                    // Text that matches no entry is cleared, so the field never shows a value
                    // whose index is not recorded. The -1 kept in the position makes
                    // constructGuideEntiteJson count this type as missing.
                    if (mEntiteChauffeurPosition == -1) {
                        mEntiteChauffeurBtn.setText("");
                    }
                } else {
                    // Only an empty field opens the list on focus. When text is present, normal
                    // filtering by the threshold applies.
                    if (StringUtil.isEmpty(mEntiteChauffeurBtn.getText().toString())) {
                        mEntiteChauffeurBtn.showDropDown();
                    }
                }
            }
        });

        // Client
        mEntiteClientAdapter = new GuideEntiteAutoCompleteAdapter(this, R.layout.guide_entite_item_view, mUserData.getEntiteClientList());

        // Same wiring as the Chauffeur picker, over the client list, with the result stored in
        // mEntiteClientPosition.
        mEntiteClientBtn.setAdapter(mEntiteClientAdapter);
        mEntiteClientBtn.setThreshold(1);
        mEntiteClientBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEntiteClientBtn.showDropDown();
            }
        });

        mEntiteClientBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    mEntiteClientPosition = EntiteData.getPositionForEntiteLabel(mUserData.getEntiteClientList(), mEntiteClientBtn.getText().toString());
                    if (mEntiteClientPosition == -1) {
                        mEntiteClientBtn.setText("");
                    }
                } else {
                    if (StringUtil.isEmpty(mEntiteClientBtn.getText().toString())) {
                        mEntiteClientBtn.showDropDown();
                    }
                }
            }
        });

        // Conducteur
        mEntiteConducteurAdapter = new GuideEntiteAutoCompleteAdapter(this, R.layout.guide_entite_item_view, mUserData.getEntiteConducteurList());

        // Same wiring over the conducteur list. The index goes to mEntiteConducteurPosition.
        mEntiteConducteurBtn.setAdapter(mEntiteConducteurAdapter);
        mEntiteConducteurBtn.setThreshold(1);
        mEntiteConducteurBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEntiteConducteurBtn.showDropDown();
            }
        });

        mEntiteConducteurBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    mEntiteConducteurPosition = EntiteData.getPositionForEntiteLabel(mUserData.getEntiteConducteurList(), mEntiteConducteurBtn.getText().toString());
                    if (mEntiteConducteurPosition == -1) {
                        mEntiteConducteurBtn.setText("");
                    }
                } else {
                    if (StringUtil.isEmpty(mEntiteConducteurBtn.getText().toString())) {
                        mEntiteConducteurBtn.showDropDown();
                    }
                }
            }
        });

        //  Depot
        mEntiteDepotAdapter = new GuideEntiteAutoCompleteAdapter(this, R.layout.guide_entite_item_view, mUserData.getEntiteDepotList());

        // Same wiring over the depot list. The index goes to mEntiteDepotPosition.
        mEntiteDepotBtn.setAdapter(mEntiteDepotAdapter);
        mEntiteDepotBtn.setThreshold(1);
        mEntiteDepotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEntiteDepotBtn.showDropDown();
            }
        });

        mEntiteDepotBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    mEntiteDepotPosition = EntiteData.getPositionForEntiteLabel(mUserData.getEntiteDepotList(), mEntiteDepotBtn.getText().toString());
                    if (mEntiteDepotPosition == -1) {
                        mEntiteDepotBtn.setText("");
                    }
                } else {
                    if (StringUtil.isEmpty(mEntiteDepotBtn.getText().toString())) {
                        mEntiteDepotBtn.showDropDown();
                    }
                }
            }
        });

        // Remorque
        mEntiteRemorqueAdapter = new GuideEntiteAutoCompleteAdapter(this, R.layout.guide_entite_item_view, mUserData.getEntiteRemorqueList());

        // Same wiring over the remorque list. mEntiteRemorquePosition is read both for type id 5
        // and for the combined id 9.
        mEntiteRemorqueBtn.setAdapter(mEntiteRemorqueAdapter);
        mEntiteRemorqueBtn.setThreshold(1);
        mEntiteRemorqueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEntiteRemorqueBtn.showDropDown();
            }
        });

        mEntiteRemorqueBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    mEntiteRemorquePosition = EntiteData.getPositionForEntiteLabel(mUserData.getEntiteRemorqueList(), mEntiteRemorqueBtn.getText().toString());
                    if (mEntiteRemorquePosition == -1) {
                        mEntiteRemorqueBtn.setText("");
                    }
                } else {
                    if (StringUtil.isEmpty(mEntiteRemorqueBtn.getText().toString())) {
                        mEntiteRemorqueBtn.showDropDown();
                    }
                }
            }
        });

        // Site Client
        mEntiteSiteClientAdapter = new GuideEntiteAutoCompleteAdapter(this, R.layout.guide_entite_item_view, mUserData.getEntiteSiteClientList());

        // Same wiring over the site client list. The index goes to mEntiteSiteClientPosition.
        mEntiteSiteClientBtn.setAdapter(mEntiteSiteClientAdapter);
        mEntiteSiteClientBtn.setThreshold(1);
        mEntiteSiteClientBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEntiteSiteClientBtn.showDropDown();
            }
        });

        mEntiteSiteClientBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    mEntiteSiteClientPosition = EntiteData.getPositionForEntiteLabel(mUserData.getEntiteSiteClientList(), mEntiteSiteClientBtn.getText().toString());
                    if (mEntiteSiteClientPosition == -1) {
                        mEntiteSiteClientBtn.setText("");
                    }
                } else {
                    if (StringUtil.isEmpty(mEntiteSiteClientBtn.getText().toString())) {
                        mEntiteSiteClientBtn.showDropDown();
                    }
                }
            }
        });

        // Tracteur
        mEntiteTracteurAdapter = new GuideEntiteAutoCompleteAdapter(this, R.layout.guide_entite_item_view, mUserData.getEntiteTracteurList());

        // Same wiring over the tracteur list. mEntiteTracteurPosition is read both for type id 7
        // and for the combined id 9.
        mEntiteTracteurBtn.setAdapter(mEntiteTracteurAdapter);
        mEntiteTracteurBtn.setThreshold(1);
        mEntiteTracteurBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEntiteTracteurBtn.showDropDown();
            }
        });

        mEntiteTracteurBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    mEntiteTracteurPosition = EntiteData.getPositionForEntiteLabel(mUserData.getEntiteTracteurList(), mEntiteTracteurBtn.getText().toString());
                    if (mEntiteTracteurPosition == -1) {
                        mEntiteTracteurBtn.setText("");
                    }
                } else {
                    if (StringUtil.isEmpty(mEntiteTracteurBtn.getText().toString())) {
                        mEntiteTracteurBtn.showDropDown();
                    }
                }
            }
        });

        // Societe Transporteur
        mEntiteSocieteTransporteurAdapter = new GuideEntiteAutoCompleteAdapter(this, R.layout.guide_entite_item_view, mUserData.getEntiteSocieteTransporteurList());

        // Same wiring over the societe transporteur list. The index goes to
        // mEntiteSocieteTransporteurPosition.
        mEntiteSocieteTransporteurBtn.setAdapter(mEntiteSocieteTransporteurAdapter);
        mEntiteSocieteTransporteurBtn.setThreshold(1);
        mEntiteSocieteTransporteurBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEntiteSocieteTransporteurBtn.showDropDown();
            }
        });

        mEntiteSocieteTransporteurBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    mEntiteSocieteTransporteurPosition = EntiteData.getPositionForEntiteLabel(mUserData.getEntiteSocieteTransporteurList(), mEntiteSocieteTransporteurBtn.getText().toString());
                    if (mEntiteSocieteTransporteurPosition == -1) {
                        mEntiteSocieteTransporteurBtn.setText("");
                    }
                } else {
                    if (StringUtil.isEmpty(mEntiteSocieteTransporteurBtn.getText().toString())) {
                        mEntiteSocieteTransporteurBtn.showDropDown();
                    }
                }
            }
        });

        // Voiture
        mEntiteVoitureAdapter = new GuideEntiteAutoCompleteAdapter(this, R.layout.guide_entite_item_view, mUserData.getEntiteVoitureList());

        // Same wiring over the voiture list. The index goes to mEntiteVoiturePosition.
        mEntiteVoitureBtn.setAdapter(mEntiteVoitureAdapter);
        mEntiteVoitureBtn.setThreshold(1);
        mEntiteVoitureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEntiteVoitureBtn.showDropDown();
            }
        });

        mEntiteVoitureBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    mEntiteVoiturePosition = EntiteData.getPositionForEntiteLabel(mUserData.getEntiteVoitureList(), mEntiteVoitureBtn.getText().toString());
                    if (mEntiteVoiturePosition == -1) {
                        mEntiteVoitureBtn.setText("");
                    }
                } else {
                    if (StringUtil.isEmpty(mEntiteVoitureBtn.getText().toString())) {
                        mEntiteVoitureBtn.showDropDown();
                    }
                }
            }
        });

        // engin
        mEntiteEnginAdapter = new GuideEntiteAutoCompleteAdapter(this, R.layout.guide_entite_item_view, mUserData.getEntiteEnginList());

        // Same wiring over the engin list, which belongs to type id 12.
        mEntiteEnginBtn.setAdapter(mEntiteEnginAdapter);
        mEntiteEnginBtn.setThreshold(1);
        mEntiteEnginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEntiteEnginBtn.showDropDown();
            }
        });

        mEntiteEnginBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    mEntiteEnginPosition = EntiteData.getPositionForEntiteLabel(mUserData.getEntiteEnginList(), mEntiteEnginBtn.getText().toString());
                    if (mEntiteEnginPosition == -1) {
                        mEntiteEnginBtn.setText("");
                    }
                } else {
                    if (StringUtil.isEmpty(mEntiteEnginBtn.getText().toString())) {
                        mEntiteEnginBtn.showDropDown();
                    }
                }
            }
        });

        // eEntreprise
        mEntiteEEntrepriseAdapter = new GuideEntiteAutoCompleteAdapter(this, R.layout.guide_entite_item_view, mUserData.getEntiteEEntrepriseList());

        // Same wiring over the eEntreprise list, which belongs to type id 11.
        mEntiteEEntrepriseBtn.setAdapter(mEntiteEEntrepriseAdapter);
        mEntiteEEntrepriseBtn.setThreshold(1);
        mEntiteEEntrepriseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEntiteEEntrepriseBtn.showDropDown();
            }
        });

        mEntiteEEntrepriseBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    mEntiteEEntreprisePosition = EntiteData.getPositionForEntiteLabel(mUserData.getEntiteEEntrepriseList(), mEntiteEEntrepriseBtn.getText().toString());
                    if (mEntiteEEntreprisePosition == -1) {
                        mEntiteEEntrepriseBtn.setText("");
                    }
                } else {
                    if (StringUtil.isEmpty(mEntiteEEntrepriseBtn.getText().toString())) {
                        mEntiteEEntrepriseBtn.showDropDown();
                    }
                }
            }
        });

        // Equipement
        mEntiteEquipementAdapter = new GuideEntiteAutoCompleteAdapter(this, R.layout.guide_entite_item_view, mUserData.getEntiteEquipementList());

        // Same wiring over the equipement list, which belongs to type id 14.
        mEntiteEquipementBtn.setAdapter(mEntiteEquipementAdapter);
        mEntiteEquipementBtn.setThreshold(1);
        mEntiteEquipementBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEntiteEquipementBtn.showDropDown();
            }
        });

        mEntiteEquipementBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    mEntiteEquipementPosition = EntiteData.getPositionForEntiteLabel(mUserData.getEntiteEquipementList(), mEntiteEquipementBtn.getText().toString());
                    if (mEntiteEquipementPosition == -1) {
                        mEntiteEquipementBtn.setText("");
                    }
                } else {
                    if (StringUtil.isEmpty(mEntiteEquipementBtn.getText().toString())) {
                        mEntiteEquipementBtn.showDropDown();
                    }
                }
            }
        });

        // Chantier
        mEntiteChantierAdapter = new GuideEntiteAutoCompleteAdapter(this, R.layout.guide_entite_item_view, mUserData.getEntiteChantierList());

        // Same wiring over the chantier list, which belongs to type id 13.
        mEntiteChantierBtn.setAdapter(mEntiteChantierAdapter);
        mEntiteChantierBtn.setThreshold(1);
        mEntiteChantierBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mEntiteChantierBtn.showDropDown();
            }
        });

        mEntiteChantierBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    mEntiteChantierPosition = EntiteData.getPositionForEntiteLabel(mUserData.getEntiteChantierList(), mEntiteChantierBtn.getText().toString());
                    if (mEntiteChantierPosition == -1) {
                        mEntiteChantierBtn.setText("");
                    }
                } else {
                    if (StringUtil.isEmpty(mEntiteChantierBtn.getText().toString())) {
                        mEntiteChantierBtn.showDropDown();
                    }
                }
            }
        });
    }

    /**
     * Initialize the different events
     */
    private void initEvent() {
        // Lets the button be given focus by the requestFocus call in its click handler.
        mSuivantBtn.setFocusable(true);
        mSuivantBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing focus runs the focused picker's focus listener now, so its index is
                // recomputed from its current text before the JSON is built. Without this step,
                // text typed in the last field would not be counted, or a stale index would be
                // used. After a tap in touch mode, no view may hold the focus.
                if (getCurrentFocus() != null)
                    getCurrentFocus().clearFocus();

                // Closes the soft keyboard that the picker being edited may have left open.
                hideKeyboard(FormulaireEntitesActivity.this);
                mSuivantBtn.requestFocus();

                // first tells whether every required type has a valid choice. second is the JSON
                // text, which is built even when the form is incomplete.
                Pair<Boolean, String> guideJsonResult = constructGuideEntiteJson();
                boolean completed = guideJsonResult.first;
                String guideJson = guideJsonResult.second;

                if (completed) {
                    // The connection is checked only once the form is complete, so a missing field
                    // is reported before a missing network. On failure the user stays on this
                    // screen.
                    if (!NetworkUtil.isDataConnectionAvailable(FormulaireEntitesActivity.this)) {
                        DialogUtil.showSimpleDialog(FormulaireEntitesActivity.this, R.string.app_name, R.string.no_network_connection, null, null, R.string.global_positive, 0, true);
                        return;
                    }

                    // Passes the audit id, its label and the JSON string on to the question list
                    // screen.
                    IntentUtil.goToQuestionListActivity(FormulaireEntitesActivity.this, mAuditData.getAuditId(), mAuditData.getAuditLabel(), guideJson);
                } else {
                    // Reached when any required type has no valid choice, or when building the
                    // JSON threw.
                    DialogUtil.showSimpleDialog(FormulaireEntitesActivity.this, R.string.app_name, R.string.all_fields_formulaire_required, null, null, R.string.global_positive, 0, true);
                }
            }
        });
    }

    /**
     * Static, so it can hide the soft keyboard for any AppCompatActivity, using the window of the
     * view that currently has focus.
     */
    public static void hideKeyboard(AppCompatActivity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // check if no view has focus:
        View v = activity.getCurrentFocus();
        // When no view has focus, a new View is created so there is an object to call
        // getWindowToken on.
        if (v == null)
            v = new View(activity);
        // getSystemService may return null, in which case nothing is hidden.
        if (inputManager != null)
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Build the JSON of the selected entite ids
     * @return whether every required entite is filled, and the JSON string
     */
    private Pair<Boolean, String> constructGuideEntiteJson() {
        // Starts true and is only ever set to false. One missing type, or one JSON failure, marks
        // the whole form incomplete.
        boolean completed = true;
        // Keys are entity type ids as strings, and values are the chosen entity ids as strings.
        // Example: list "1,9", chauffeur entity id 57, tracteur id 8 and remorque id 3 give
        // {"1":"57","7":"8","5":"3"}.
        JSONObject jsonObject = new JSONObject();

        try {
            // Walks the ids in the same order as initData. A missing choice sets completed to
            // false and moves on, so every id is still checked and all valid choices are still
            // written.
            for (String entiteId : mAuditGuideEntiteList) {
                    switch (Integer.parseInt(entiteId)) {
                        case DataConstant.ENTITE_CHAUFFEUR:
                            // The has check stops a type from being written twice when its id
                            // appears more than once in the list or was already added by id 9.
                            if (!jsonObject.has(entiteId)) {
                                Log.d(TAG, "entiteId = " + entiteId + " - mEntiteChauffeurPosition = " + mEntiteChauffeurPosition);
                                if (mEntiteChauffeurPosition != -1) {
                                    Log.d(TAG, "=> id = " + mUserData.getEntiteChauffeurList().get(mEntiteChauffeurPosition).getEntiteId());
                                    jsonObject.put(entiteId, String.valueOf(mUserData.getEntiteChauffeurList().get(mEntiteChauffeurPosition).getEntiteId()));
                                } else {
                                    completed = false;
                                    // Inside the switch, continue jumps to the next id of the for
                                    // loop. For this case that has the same effect as the break
                                    // below.
                                    continue;
                                }
                            }
                            break;

                        case DataConstant.ENTITE_CLIENT:
                            if (!jsonObject.has(entiteId)) {
                                Log.d(TAG, "entiteId = " + entiteId + " - mEntiteClientPosition = " + mEntiteClientPosition);
                                if (mEntiteClientPosition != -1) {
                                    Log.d(TAG, "=> id = " + mUserData.getEntiteClientList().get(mEntiteClientPosition).getEntiteId());
                                    jsonObject.put(entiteId, String.valueOf(mUserData.getEntiteClientList().get(mEntiteClientPosition).getEntiteId()));
                                } else {
                                    completed = false;
                                    continue;
                                }
                            }
                            break;

                        case DataConstant.ENTITE_CONDUCTEUR:
                            if (!jsonObject.has(entiteId)) {
                                Log.d(TAG, "entiteId = " + entiteId + " - mEntiteConducteurPosition = " + mEntiteConducteurPosition);
                                if (mEntiteConducteurPosition != -1) {
                                    Log.d(TAG, "=> id = " + mUserData.getEntiteConducteurList().get(mEntiteConducteurPosition).getEntiteId());
                                    jsonObject.put(entiteId, String.valueOf(mUserData.getEntiteConducteurList().get(mEntiteConducteurPosition).getEntiteId()));
                                } else {
                                    completed = false;
                                    continue;
                                }

                            }
                            break;

                        case DataConstant.ENTITE_DEPOT:
                            if (!jsonObject.has(entiteId)) {
                                Log.d(TAG, "entiteId = " + entiteId + " - mEntiteDepotPosition = " + mEntiteDepotPosition);
                                if (mEntiteDepotPosition != -1) {
                                    Log.d(TAG, "=> id = " + mUserData.getEntiteDepotList().get(mEntiteDepotPosition).getEntiteId());
                                    jsonObject.put(entiteId, String.valueOf(mUserData.getEntiteDepotList().get(mEntiteDepotPosition).getEntiteId()));
                                } else {
                                    completed = false;
                                    continue;
                                }
                            }
                            break;

                        case DataConstant.ENTITE_REMORQUE:
                            if (!jsonObject.has(entiteId)) {
                                Log.d(TAG, "entiteId = " + entiteId + " - mEntiteRemorquePosition = " + mEntiteRemorquePosition);
                                if (mEntiteRemorquePosition != -1) {
                                    Log.d(TAG, "=> id = " + mUserData.getEntiteRemorqueList().get(mEntiteRemorquePosition).getEntiteId());
                                    jsonObject.put(entiteId, String.valueOf(mUserData.getEntiteRemorqueList().get(mEntiteRemorquePosition).getEntiteId()));
                                } else {
                                    completed = false;
                                    continue;
                                }
                            }
                            break;

                        case DataConstant.ENTITE_SITE_CLIENT:
                            if (!jsonObject.has(entiteId)) {
                                Log.d(TAG, "entiteId = " + entiteId + " - mEntiteSiteClientPosition = " + mEntiteSiteClientPosition);
                                if (mEntiteSiteClientPosition != -1) {
                                    Log.d(TAG, "=> id = " + mUserData.getEntiteSiteClientList().get(mEntiteSiteClientPosition).getEntiteId());
                                    jsonObject.put(entiteId, String.valueOf(mUserData.getEntiteSiteClientList().get(mEntiteSiteClientPosition).getEntiteId()));
                                } else {
                                    completed = false;
                                    continue;
                                }
                            }
                            break;

                        case DataConstant.ENTITE_TRACTEUR:
                            if (!jsonObject.has(entiteId)) {
                                Log.d(TAG, "entiteId = " + entiteId + " - mEntiteTracteurPosition = " + mEntiteTracteurPosition);
                                if (mEntiteTracteurPosition != -1) {
                                    Log.d(TAG, "=> id = " + mUserData.getEntiteTracteurList().get(mEntiteTracteurPosition).getEntiteId());
                                    jsonObject.put(entiteId, String.valueOf(mUserData.getEntiteTracteurList().get(mEntiteTracteurPosition).getEntiteId()));
                                } else {
                                    completed = false;
                                    continue;
                                }
                            }
                            break;

                        case DataConstant.ENTITE_SOCIETE_TRANSPORTEUR:
                            if (!jsonObject.has(entiteId)) {
                                Log.d(TAG, "entiteId = " + entiteId + " - mEntiteSocieteTransporteurPosition = " + mEntiteSocieteTransporteurPosition);
                                if (mEntiteSocieteTransporteurPosition != -1) {
                                    Log.d(TAG, "=> id = " + mUserData.getEntiteSocieteTransporteurList().get(mEntiteSocieteTransporteurPosition).getEntiteId());
                                    jsonObject.put(entiteId, String.valueOf(mUserData.getEntiteSocieteTransporteurList().get(mEntiteSocieteTransporteurPosition).getEntiteId()));
                                } else {
                                    completed = false;
                                    continue;
                                }
                            }
                            break;

                        // Id 9 writes under keys 1, 7 and 5, never 9, so the JSON is the same as
                        // if those three ids had been listed separately. Any key already written
                        // by an earlier id is skipped.
                        case DataConstant.ENTITE_UNITE_TRANSPORT: // Chauffeur + Tracteur + Remorque
                            if (!jsonObject.has(String.valueOf(DataConstant.ENTITE_CHAUFFEUR))) {
                                Log.d(TAG, "entiteId = " + entiteId + " - mEntiteChauffeurPosition = " + mEntiteChauffeurPosition);
                                if (mEntiteChauffeurPosition != -1) {
                                    Log.d(TAG, "=> id = " + mUserData.getEntiteChauffeurList().get(mEntiteChauffeurPosition).getEntiteId());
                                    jsonObject.put(String.valueOf(DataConstant.ENTITE_CHAUFFEUR), String.valueOf(mUserData.getEntiteChauffeurList().get(mEntiteChauffeurPosition).getEntiteId()));
                                } else {
                                    // There is no continue here, so a missing chauffeur still lets
                                    // tracteur and remorque be checked and added.
                                    completed = false;
                                }
                            }

                            // Reads the same tracteur index as case 7, so listing "7,9" fills key
                            // 7 once and skips it here.
                            if (!jsonObject.has(String.valueOf(DataConstant.ENTITE_TRACTEUR))) {
                                Log.d(TAG, "entiteId = " + entiteId + " - mEntiteTracteurPosition = " + mEntiteTracteurPosition);
                                if (mEntiteTracteurPosition != -1) {
                                    Log.d(TAG, "=> id = " + mUserData.getEntiteTracteurList().get(mEntiteTracteurPosition).getEntiteId());
                                    jsonObject.put(String.valueOf(DataConstant.ENTITE_TRACTEUR), String.valueOf(mUserData.getEntiteTracteurList().get(mEntiteTracteurPosition).getEntiteId()));
                                } else {
                                    completed = false;
                                }

                            }

                            // The remorque check comes last in this group, so its continue only
                            // skips the break that ends the case.
                            if (!jsonObject.has(String.valueOf(DataConstant.ENTITE_REMORQUE))) {
                                Log.d(TAG, "entiteId = " + entiteId + " - mEntiteRemorquePosition = " + mEntiteRemorquePosition);
                                if (mEntiteRemorquePosition != -1) {
                                    Log.d(TAG, "=> id = " + mUserData.getEntiteRemorqueList().get(mEntiteRemorquePosition).getEntiteId());
                                    jsonObject.put(String.valueOf(DataConstant.ENTITE_REMORQUE), String.valueOf(mUserData.getEntiteRemorqueList().get(mEntiteRemorquePosition).getEntiteId()));
                                } else {
                                    completed = false;
                                    continue;
                                }
                            }

                           break;

                        case DataConstant.ENTITE_VOITURE:
                            if (!jsonObject.has(entiteId)) {
                                Log.d(TAG, "entiteId = " + entiteId + " - mEntiteVoiturePosition = " + mEntiteVoiturePosition);
                                if (mEntiteVoiturePosition != -1) {
                                    Log.d(TAG, "=> id = " + mUserData.getEntiteVoitureList().get(mEntiteVoiturePosition).getEntiteId());
                                    jsonObject.put(entiteId, String.valueOf(mUserData.getEntiteVoitureList().get(mEntiteVoiturePosition).getEntiteId()));
                                } else {
                                    completed = false;
                                    continue;
                                }
                            }
                            break;

                        case DataConstant.ENTITE_EENTREPRISE:
                            if (!jsonObject.has(entiteId)) {
                                Log.d(TAG, "entiteId = " + entiteId + " - mEntiteEEntreprisePosition = " + mEntiteEEntreprisePosition);
                                if (mEntiteEEntreprisePosition != -1) {
                                    Log.d(TAG, "=> id = " + mUserData.getEntiteEEntrepriseList().get(mEntiteEEntreprisePosition).getEntiteId());
                                    jsonObject.put(entiteId, String.valueOf(mUserData.getEntiteEEntrepriseList().get(mEntiteEEntreprisePosition).getEntiteId()));
                                } else {
                                    completed = false;
                                    continue;
                                }
                            }
                            break;

                        case DataConstant.ENTITE_ENGIN:
                            if (!jsonObject.has(entiteId)) {
                                Log.d(TAG, "entiteId = " + entiteId + " - mEntiteEnginPosition = " + mEntiteEnginPosition);
                                if (mEntiteEnginPosition != -1) {
                                    Log.d(TAG, "=> id = " + mUserData.getEntiteEnginList().get(mEntiteEnginPosition).getEntiteId());
                                    jsonObject.put(entiteId, String.valueOf(mUserData.getEntiteEnginList().get(mEntiteEnginPosition).getEntiteId()));
                                } else {
                                    completed = false;
                                    continue;
                                }
                            }
                            break;

                        case DataConstant.ENTITE_CHANTIER:
                            if (!jsonObject.has(entiteId)) {
                                Log.d(TAG, "entiteId = " + entiteId + " - mEntiteChantierPosition = " + mEntiteChantierPosition);
                                if (mEntiteChantierPosition != -1) {
                                    Log.d(TAG, "=> id = " + mUserData.getEntiteChantierList().get(mEntiteChantierPosition).getEntiteId());
                                    jsonObject.put(entiteId, String.valueOf(mUserData.getEntiteChantierList().get(mEntiteChantierPosition).getEntiteId()));
                                } else {
                                    completed = false;
                                    continue;
                                }
                            }
                            break;

                        case DataConstant.ENTITE_EQUIPEMENT:
                            if (!jsonObject.has(entiteId)) {
                                Log.d(TAG, "entiteId = " + entiteId + " - mEntiteEquipementPosition = " + mEntiteEquipementPosition);
                                if (mEntiteEquipementPosition != -1) {
                                    Log.d(TAG, "=> id = " + mUserData.getEntiteEquipementList().get(mEntiteEquipementPosition).getEntiteId());
                                    jsonObject.put(entiteId, String.valueOf(mUserData.getEntiteEquipementList().get(mEntiteEquipementPosition).getEntiteId()));
                                } else {
                                    completed = false;
                                    continue;
                                }
                            }
                            break;
                        // An unknown id adds nothing and leaves completed unchanged.
                        default:
                            break;
                    }
                }
            // Logs the finished map, once through toString and once through string concatenation,
            // which print the same text.
            Log.d(TAG, "guidEntiteJson toString = " + jsonObject.toString());
            Log.d(TAG, "guidEntiteJson = " + jsonObject);
        } catch (JSONException e) {
            Log.e(TAG, "constructGuideEntiteJson exception : " + e.getMessage());
            completed = false;
        }

        // The JSON text is returned even when incomplete. The click handler passes it on only when
        // completed is true.
        return new Pair<>(completed, jsonObject.toString());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates R.menu.menu_icon_app into the action bar. Returning the superclass result keeps
        // the menu displayed.
        getMenuInflater().inflate(R.menu.menu_icon_app, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow enabled in initView is handled here. Every other item goes to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Finishes this screen only when request code 131 comes back with result code 132. Every
        // other result leaves it open. Case 131 has no break after the inner switch, so it falls
        // through to default, which does nothing.
        switch (requestCode) {
            case IntentUtil.REQUEST_CODE_FORMULAIRE_QUESTION:
                switch (resultCode) {
                    case IntentUtil.RESULT_CODE_FORMULAIRE_QUESTION:
                        finish();
                        break;
                }
            default: break;
        }
    }
}
