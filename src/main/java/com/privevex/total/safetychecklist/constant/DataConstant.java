/*
 * Integer codes for entity kinds, answer values and question types. The question-type codes are
 * the numbers QuestionData.parseListQuestion reads from the JSON key typeQuestion. The answer
 * codes are the values a QuestionData response can hold.
 */
package com.privevex.total.safetychecklist.constant;

public class DataConstant {

    /*
     * Types d'entité
     */
    public static final int ENTITE_CHAUFFEUR = 1;
    /**
     * Entity-type codes form the consecutive range 1 to 14, starting with ENTITE_CHAUFFEUR above.
     */
    public static final int ENTITE_CLIENT = 2;
    public static final int ENTITE_CONDUCTEUR = 3;
    public static final int ENTITE_DEPOT = 4;
    public static final int ENTITE_REMORQUE = 5;
    public static final int ENTITE_SITE_CLIENT = 6;
    public static final int ENTITE_TRACTEUR = 7;
    public static final int ENTITE_SOCIETE_TRANSPORTEUR = 8;
    public static final int ENTITE_UNITE_TRANSPORT = 9;
    public static final int ENTITE_VOITURE = 10;
    public static final int ENTITE_EENTREPRISE = 11;
    public static final int ENTITE_ENGIN = 12;
    public static final int ENTITE_CHANTIER = 13;
    public static final int ENTITE_EQUIPEMENT = 14;

    /**
     * Valeurs des réponses
     */
    public static final int REPONSE_NON = 0;
    /**
     * Together with REPONSE_NON (0), the answer codes are all non-negative, so QuestionData's
     * default responseValue of -1 never matches a real answer.
     */
    public static final int REPONSE_OUI = 1;
    public static final int REPONSE_NA = 2;

    /**
     * Types de questions
     */
    public static final int QUESTION_OUI_NON = 1;               // Réponse Oui/Non
    /**
     * Type 2 adds the not-applicable choice, REPONSE_NA, to the yes/no pair of type 1.
     */
    public static final int QUESTION_OUI_NON_NA = 2;            // Réponse Oui/Non/NA
    public static final int QUESTION_ETOILES = 3;               // Réponse par étoiles
    public static final int QUESTION_BARRE_PROGRESSION = 4;     // Réponse par barre de progression
    public static final int QUESTION_REPONSE_LIBRE = 5;         // Réponse libre
}
