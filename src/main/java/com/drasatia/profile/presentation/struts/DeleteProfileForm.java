package com.drasatia.profile.presentation.struts;

/**
 * Form bean naming the profile (the title of the profile article) to delete.
 */
public class DeleteProfileForm extends AbstractForm {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(final String pTitle) {
        title = pTitle;
    }
}
