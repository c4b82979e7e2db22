/*
 * Gathers the view and layout resource ids of the invitation dialog and the survey screen in one
 * place, reached as ResourceIds.Id and ResourceIds.Layout. Each field only copies a generated
 * resource id, and no logic runs here.
 */
package de.a.survey;

/**
 * Ressourcen-IDs der Views und Layouts der Umfragebibliothek.
 */
public final class ResourceIds {

    /**
     * View ids copied from the de.lib.survey R class. Blank lines split them into the invitation
     * elements, the survey screen controls and shared layout parts.
     */
    public static final class Id {

        public static final int customLogo = de.lib.survey.R.id.customLogo;
        public static final int invitationTitle = de.lib.survey.R.id.invitationTitle;
        public static final int invitationText = de.lib.survey.R.id.invitationText;
        public static final int doNotParticipateButton = de.lib.survey.R.id.doNotParticipateButton;
        public static final int participateButton = de.lib.survey.R.id.participateButton;
        public static final int neverParticipateButton = de.lib.survey.R.id.neverParticipateButton;

        public static final int loadingBar = de.lib.survey.R.id.loadingBar;
        public static final int reloadButton = de.lib.survey.R.id.reloadButton;
        public static final int surveyWebView = de.lib.survey.R.id.surveyWebView;
        public static final int cancelSurveyButton = de.lib.survey.R.id.cancelSurveyButton;

        public static final int agofLogo = de.lib.survey.R.id.agofLogo;
        public static final int scrollingContent = de.lib.survey.R.id.scrollingContent;
        public static final int buttonContainerLayout = de.lib.survey.R.id.buttonContainerLayout;
    }

    /**
     * Layout ids come from the unqualified R class, which resolves to this package's R because
     * there is no import.
     */
    public static final class Layout {
        public static final int invitation_dialog = R.layout.invitation_dialog;
        public static final int activity_interrogare_survey = R.layout.activity_interrogare_survey;
    }

}
