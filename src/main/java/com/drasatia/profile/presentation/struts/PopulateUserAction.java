/*
 * Fills a user form from the logged-in user's stored profile so it can be shown for editing.
 * performAuthenticated takes the profile from the request, copies the person's standard attributes
 * onto the form, then copies each profile article's metadata and field values into a form profile
 * keyed by article title. Any exception during population becomes a global "user_error" carrying
 * the exception message, and the error forward is returned.
 */
package com.drasatia.profile.presentation.struts;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import neo.util.article.FieldUtils;
import neo.xredsys.api.Article;
import neo.xredsys.api.Person;
import neo.xredsys.content.type.ArticleType;
import neo.xredsys.content.type.Enumeration;
import neo.xredsys.content.type.Field;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PopulateUserAction extends AuthenticatedAction {

    @Override
    public ActionForward performAuthenticated(final ActionMapping pActionMapping,
                                              final ActionForm pActionForm,
                                              final HttpServletRequest pHttpServletRequest,
                                              final HttpServletResponse pHttpServletResponse) {
        if (LOGGER.isInfoEnabled()) {
            // This runs outside the try below, so an exception raised while reading the profile
            // here is not turned into an error forward.
            LOGGER.info("Populates form for user:" + getProfile(pHttpServletRequest).getProfilePerson().getUserName());
        }
        final AbstractUserForm userForm = (AbstractUserForm) pActionForm;

        try {

            final neo.xredsys.api.profile.Profile p = this.getProfile(pHttpServletRequest);
            // populatePerson runs first because it returns the Person that populateProfiles uses
            // for its log messages.
            final Person person = this.populatePerson(p, userForm);
            this.populateProfiles(p, person, userForm);

            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("successfully populated form for user:" + person.getUserName());
            }
            return findSuccess(pActionMapping, userForm, pHttpServletRequest);

        } catch (Exception e) {
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Could not load user " + this.getProfile(pHttpServletRequest).getProfilePerson().getUserName() + "." + e);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("StackTrace:", e);
                }
            }
            final ActionErrors errors = new ActionErrors();
            // The exception message is passed as the first replacement value of the "user_error"
            // message.
            errors.add("global", new ActionError("user_error", e.getMessage()));
            return findError(pActionMapping, userForm, pHttpServletRequest, errors);
        }

    }

    /**
     * Copies each profile article into the form's Profiles, keyed by article title. getItem
     * creates an entry when none exists, so two articles with the same title write into one
     * Profile, and fields of the later article overwrite those of the earlier one.
     */
    private void populateProfiles(final neo.xredsys.api.profile.Profile p,
                                  final Person person,
                                  final AbstractUserForm form) {
        final Article[] articles = p.getProfileArticles();

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("User " + person.getUserName() + " has " + articles.length + " profiles");
        }
        for (int i = 0; i < articles.length; i++) {
            final Profile item = form.getProfiles().getItem(articles[i].getTitle());
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Loads profile with name="
                        + articles[i].getTitle()
                        + " and id=" + articles[i].getId());
            }
            // Type name, home section id and article id are stored as strings because the form
            // profile holds only string values.
            item.setArticleType(articles[i].getType().getName());
            item.setHomeSectionId(String.valueOf(articles[i].getHomeSectionId()));
            item.setId(String.valueOf(articles[i].getId()));
            final ArticleType type = articles[i].getArticleType();
            final Field[] fields = type.getFields();

            // Every field declared by the article type is copied, and the element text is stored
            // exactly as returned.
            for (int j = 0; j < fields.length; j++) {
                final String value = articles[i].getElementText(fields[j].getName());

                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Value from field " + fields[j].getName()
                            + " is:" + value);
                }
                switch (fields[j].getType().getType()) {
                    // enumeration field
                    case 5:
                        final Enumeration en = (Enumeration) fields[j].getType();
                        final String[] values = FieldUtils.getEnumeration(value);
                        if (en.isMultiple()) {
                            item.setEnumeration(fields[j].getName(), values);
                        } else {
                            // A single-valued enumeration joins its parsed values with no
                            // separator: {"red"} becomes "red", and {"a","b"} would become "ab".
                            final StringBuffer buffer = new StringBuffer();
                            for (int k = 0; k < values.length; k++) {
                                buffer.append(values[k]);
                            }
                            item.setAttribute(fields[j].getName(), buffer.toString());
                        }
                        break;
                    default:
                        // Every other field type is stored as the raw element text.
                        item.setAttribute(fields[j].getName(), value);
                        break;
                }
            }
        }

    }

    /**
     * Populates the standard attributes of a user/person.
     */
    private Person populatePerson(final neo.xredsys.api.profile.Profile p,
                                  final AbstractUserForm form) {
        // Only these person properties are copied; the form's user name is not set here.
        final Person person = p.getProfilePerson();
        form.setAddress(person.getAddress());
        form.setEmail(person.getEmailAddress());
        form.setFirstName(person.getFirstName());
        form.setId(String.valueOf(person.getId()));
        form.setMobilePhone(person.getPhoneMobile());
        form.setPhone(person.getPhonePrivate());
        form.setPublicationId(String.valueOf(person.getOwnerPublicationId()));
        form.setSurName(person.getSurName());
        form.setPostPlace(person.getPostPlace());
        form.setPostNumber(person.getPostNumber());
        form.setDescription(person.getDescription());

        return person;
    }


}
