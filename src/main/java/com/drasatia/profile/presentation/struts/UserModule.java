/*
 * Turns a submitted user form into stored person and profile data, and checks form values for
 * stopwords beforehand. Both create and update call populateUser to copy personal fields onto a
 * person transaction. They then call populateProfiles to create or edit one profile article per
 * form profile, and hand the profile transaction to the ProfileManager to be saved. Each releases
 * the transaction lock in a finally block. validateFormForStopwords is static and separate: it
 * merges findings from profile attributes and from the form's String bean properties into one map,
 * which a thrown StopwordFoundException carries.
 */
package com.drasatia.profile.presentation.struts;

import com.drasatia.profile.ProfileManager;
import com.drasatia.profile.util.StopwordUtil;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import neo.util.ExceptionUtil;
import neo.util.StringUtil;
import neo.util.article.FieldUtils;
import neo.xredsys.api.Article;
import neo.xredsys.api.ArticleTransaction;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.IllegalOperationException;
import neo.xredsys.api.PersonTransaction;
import neo.xredsys.api.Section;
import neo.xredsys.api.Type;
import neo.xredsys.api.profile.ProfileTransaction;
import neo.xredsys.api.stopword.StopwordFoundException;
import neo.xredsys.api.stopword.StopwordOccurrenceInfo;
import neo.xredsys.content.CharacterConversionManager;
import neo.xredsys.content.type.ArticleType;
import neo.xredsys.content.type.Enumeration;
import neo.xredsys.content.type.Field;
import neo.xredsys.content.type.TypeManager;

import org.apache.log4j.Category;

class UserModule {

    private static Category LOGGER = Category.getInstance(UserModule.class);

    /**
     * Supplies profile transactions through lock and create and saves them through update and
     * create; every call on this instance shares it.
     */
    private ProfileManager manager;

    UserModule(ProfileManager manager) {
        this.manager = manager;
    }

    /**
     * Applies the form to an existing profile in a fixed order: personal fields first, then
     * profile articles, then the save.
     */
    void update(final neo.xredsys.api.profile.Profile p, final AbstractUserForm form) throws Throwable {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("Updates user" + p.getProfilePerson().getUserName());
        }

        // The lock is taken before any edit, and the finally block releases it, so a failure while
        // populating or saving still frees it.
        final ProfileTransaction profile = manager.lock(p);
        try {
            PersonTransaction person = profile.editProfilePerson();
            populateUser(person, form);

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Form for user + " + person.getUserName() + "has got " + form.getProfiles().getSize() + " profiles");
            }

            populateProfiles(form, profile);

            // Runs the save with this class's own permissions; an IllegalOperationException thrown
            // inside reaches the caller wrapped in a PrivilegedActionException, not as itself,
            // which the Throwable clause allows.
            AccessController.doPrivileged(new PrivilegedExceptionAction() {
                public Object run() throws IllegalOperationException {
                    manager.update(profile);
                    return null;
                }
            });

            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("User=" + person.getUserName() + " was successfully updated");
            }

        } finally {
            if (profile != null) {
                profile.release();
            }
        }

    }

    /**
     * Checks to see if a user or user profiles are trying to update any fields with values including stop words.  If so
     * a StopwordFoundException is thrown containing the Map of stopword occurrences found.
     *
     * @param pForm All user related attributes are stored in this form.
     * @throws StopwordFoundException Thrown if the users attributes or the user's profile attributes contain stop words.  Thrown exception
     *                                contains a Map of stopword occurrences found.
     */
    static void validateFormForStopwords(AbstractUserForm pForm) throws StopwordFoundException {
        // validate the profiles
        Map stopwordOccurrenceMap = new HashMap();
        // Profile keys take the form "profiles.item(k).attribute(a)" and user keys are bare
        // property names, so the two putAll calls never overwrite each other's entries.
        Map profileItemStopwordMap = validateProfileItems(pForm);
        stopwordOccurrenceMap.putAll(profileItemStopwordMap);

        // validate the user properties
        Map userPropertyStopwordMap = validateUserProperties(pForm);
        stopwordOccurrenceMap.putAll(userPropertyStopwordMap);

        // An empty map means no stopword was found, and the method returns normally.
        if (!stopwordOccurrenceMap.isEmpty()) {
            throw new StopwordFoundException(stopwordOccurrenceMap);
        }

    }

    /**
     * Checks to see if the user is trying to set any of their profile item attributes to values containing stopwords.
     * A Map of StopwordOccurrenceInfo instances is returned keyed with the attribute name that contains stopwords.
     * If no stopwords are found in the form, an empty map will be returned.
     *
     * @param pForm The form that user/profile/related attributes are stored in.
     * @return A Map containing StopwordOccurrenceInfo instances keyed with the attribute name that is being set to values containing
     *         stopwords.
     */
    private static Map validateProfileItems(AbstractUserForm pForm) {
        // Every attribute of every profile item is checked against the stopwords of the form's
        // publication, empty or null values included; a non-numeric publication id makes parseInt
        // throw NumberFormatException.
        List profileItemKeys = pForm.getProfiles().getKeys();
        Iterator profileItemIterator = profileItemKeys.iterator();
        Map stopwordOccurrenceMap = new HashMap();

        while (profileItemIterator.hasNext()) {
            String itemKey = (String) profileItemIterator.next();
            // The item is fetched again by key for each attribute, so the names iterated and the
            // values read come from the same item.
            Iterator itemAttributeIterator = pForm.getProfiles().getItem(itemKey).getAttributeNames().iterator();

            while (itemAttributeIterator.hasNext()) {
                String itemAttribName = (String) itemAttributeIterator.next();
                String value = pForm.getProfiles().getItem(itemKey).getAttribute(itemAttribName);

                // check the value for stopwords
                StopwordOccurrenceInfo stopwordOccurrenceInfo = StopwordUtil.getStopwordOccurrences(value, Integer.parseInt(pForm.getPublicationId()));

                if (stopwordOccurrenceInfo.isStopwordFound()) {
                    // For item key "Hobbies" with attribute "sport", the entry key is
                    // "profiles.item(Hobbies).attribute(sport)".
                    stopwordOccurrenceMap.put("profiles.item(" + itemKey + ").attribute(" + itemAttribName + ")", stopwordOccurrenceInfo);
                }
            }
        }

        return stopwordOccurrenceMap;
    }


    /**
     * Checks the <code>pForm</code> against stopwords for String properties, like userName/firstName/etc..
     *
     * @param pForm User form to validate for stopwords
     * @return Map of StopwordOccurrenceInfo instances, keyed with the property name (i.e. userName/firstName/etc..) that contains stopwords.
     *         A non-empty map means there is a stopword violation in this user form.
     */
    private static Map validateUserProperties(AbstractUserForm pForm) {
        Map stopwordOccurrenceMap = new HashMap();

        try {
            // Passing AbstractForm as the stop class limits the scan to properties declared below
            // AbstractForm in the form's class hierarchy; properties of AbstractForm and its
            // superclasses are not checked.
            BeanInfo formBeanInfo = Introspector.getBeanInfo(pForm.getClass(), AbstractForm.class);
            PropertyDescriptor[] propertyDescriptors = formBeanInfo.getPropertyDescriptors();
            for (int i = 0; i < propertyDescriptors.length; i++) {

                // strings only
                if (propertyDescriptors[i].getPropertyType().equals(String.class)) {
                    // A getter that throws or cannot be accessed drops only its own property from
                    // the check; the remaining properties are still scanned.
                    try {
                        // we have a property like firstName/userName/etc.. that is a String
                        String value = (String) propertyDescriptors[i].getReadMethod().invoke(pForm, null);

                        // skip over empty values
                        if (StringUtil.isEmpty(value)) {
                            continue;
                        }

                        // The entry key is the bean property name, for example "firstName".
                        StopwordOccurrenceInfo stopwordOccurrenceInfo = StopwordUtil.getStopwordOccurrences(value, Integer.parseInt(pForm.getPublicationId()));

                        if (stopwordOccurrenceInfo.isStopwordFound()) {
                            stopwordOccurrenceMap.put(propertyDescriptors[i].getName(), stopwordOccurrenceInfo);
                        }
                    } catch (InvocationTargetException invocationEx) {
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("Unable to invoke getter method on property: " + propertyDescriptors[i].getName() + ", this property will be excluded from stopword check", invocationEx);
                        }
                    } catch (IllegalAccessException iaccEx) {
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("Access exception occurred " +
                                    "trying to invoke getter method on property: " + propertyDescriptors[i].getName() + ", this property will be excluded from stopword check", iaccEx);
                        }
                    }
                }
            }

        } catch (IntrospectionException introEx) {
            // After an introspection failure, a warning is logged and an empty map is returned, so
            // the form passes this part of the check with nothing screened.
            LOGGER.warn("Unable to inspect object: " + pForm + ", unable to validate form for stopwords", introEx);
        }


        return stopwordOccurrenceMap;
    }

    void create(AbstractUserForm form) throws IllegalOperationException, StopwordFoundException {

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("Requested creating a new user with username=" + form.getUserName());
        }

        ProfileTransaction profile = manager.create();
        try {
            populateUser(profile.newProfilePerson(), form);
            populateProfiles(form, profile);
            // The manager's create returns the password, which is written back to the form
            // together with the id the new profile received.
            String password = manager.create(profile);
            form.setPassword(password);
            form.setId(String.valueOf(profile.getId()));
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("Successfully created user with username=" + form.getUserName());
            }
        } catch (Exception pCaught) {
            // Any failure, checked or unchecked, is logged and rethrown as an
            // IllegalOperationException naming the user name, with the original exception attached
            // as its cause.
            LOGGER.error("Error when creating user.", pCaught);
            IllegalOperationException exception = new IllegalOperationException("Error in creating user: " + form.getUserName());
            ExceptionUtil.initCause(exception, pCaught);
            throw exception;
        } finally {
            // Only a transaction that is still locked is released.
            if (profile.isLocked()) {
                profile.release();
            }
        }
    }


    /**
     * For each form profile, keyed by title, an empty id creates a new published profile article;
     * otherwise the existing article whose title equals the key is edited, and without one the
     * update is refused. The key is written back as the title field, which is what later edits
     * match on.
     */
    private void populateProfiles(AbstractUserForm form, ProfileTransaction profile) throws IllegalOperationException {
        Iterator i = form.getProfiles().getKeys().iterator();

        while (i.hasNext()) {
            String key = i.next().toString();
            final Profile item = form.getProfiles().getItem(key);

            ArticleTransaction trans = null;
            if (StringUtil.isEmpty(item.getId())) {
                trans = profile.newProfileArticle(item.getArticleType());
                trans.setState(IOAPI.getAPI().getTypeManager().getType(Type.ArticleStateType, "published"));
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Creates a new profile ");
                }
            } else {
                Article[] all = profile.getProfileArticles();
                // The loop does not stop at the first match, so when several articles carry the
                // key as their title, the last one is edited.
                for (int j = 0; j < all.length; j++) {
                    if (key.equals(all[j].getTitle())) {
                        trans = profile.editProfileArticle(all[j]);
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("Edits profile " + trans.getId());
                        }
                    }

                }
                if (trans == null) {
                    throw new IllegalOperationException("No profile article has the title " + key);
                }
            }

            // The section lookup runs with this class's permissions; a non-numeric home section id
            // throws here. The section's owner publication then sets the article's owner and
            // selects the ArticleType definition whose fields drive the loop below.
            final Section homeSection = (Section) AccessController.doPrivileged(new PrivilegedAction() {
                public Object run() {
                    return IOAPI.getAPI().getObjectLoader().getSection(Integer.parseInt(item.getHomeSectionId()));
                }
            });

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Homesection for profile is " + homeSection);
            }

            trans.setHomeSection(homeSection);
            trans.setOwnerPublicationId(homeSection.getOwnerPublicationId());
            trans.setType(IOAPI.getAPI().getTypeManager().getType(Type.ArticleType, item.getArticleType()));
            ArticleType type = TypeManager.getInstance().getArticleType(homeSection.getOwnerPublicationId(), item.getArticleType());

            // Only fields defined by the article type are stored; form attributes are looked up by
            // each field's name.
            Field[] fields = type.getFields();
            Set attributesNames = item.getAttributeNames();
            for (int j = 0; j < fields.length; j++) {


                String value = item.getAttribute(fields[j].getName());

                // A field with no form attribute is stored as an empty string, so an edit clears
                // values that the form did not send.
                if (value == null) {
                    value = "";
                }

                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Value from field " + fields[j].getName() + " is:" + value);
                }

                switch (fields[j].getType().getType()) {
                    // boolean field
                    case 4:
                        value = String.valueOf(StringUtil.getBoolean(value));
                        break;
                    // enumeration field
                    case 5:
                        Enumeration en = (Enumeration) fields[j].getType();
                        String[] values = null;
                        // A multi-valued enumeration reads every selected value from the item,
                        // while a single one wraps the one attribute value in a one-element array;
                        // both are passed to FieldUtils.getEnumeration to produce the stored text.
                        if (en.isMultiple()) {
                            values = item.getEnumeration(fields[j].getName());
                        } else {
                            values = new String[]{value != null ? value : ""};
                        }
                        value = FieldUtils.getEnumeration(values);
                        break;
                    default:
                        break;
                }

                // After the loop, the set holds only the form attributes that have no field in the
                // article type; these are logged as a warning below and not stored.
                attributesNames.remove(fields[j].getName());

                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Stores field " + fields[j].getName() + " using value:" + value);
                }

                // convert any characters that need to be converted before storing
                value = CharacterConversionManager.getInstance().convertCharacters(value);
                trans.setElementText(
                        fields[j].getName(),
                        value
                );

            }

            if (attributesNames.size() > 0) {
                LOGGER.warn("Attributes with names " + attributesNames + " was not stored while not present in articleType");
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Sets articletype for profile to " + type.getName());
            }
            // Written after the field loop, so the key overrides any form attribute stored under
            // the title field's name.
            trans.setElementText(
                    type.getTitle(),
                    key
            );

        }
    }


    /**
     * Copies the form onto the person. A blank optional field leaves the current value in place,
     * but the surname is always set, even to an empty value.
     */
    private void populateUser(PersonTransaction person, AbstractUserForm form) {

        // cannot change username
        if (person.getId() <= 0) {
            // An id of zero or less marks a person not yet stored, so the user name is set only
            // when the person is created.
            person.setUserName(form.getUserName());
        }

        if (!StringUtil.isEmpty(form.getFirstName())) {
			person.setFirstName(form.getFirstName());
		}

        person.setSurName(form.getSurName());

        if (!StringUtil.isEmpty(form.getMobilePhone())) {
            person.setPhoneMobile(form.getMobilePhone());
        }

        if (!StringUtil.isEmpty(form.getPhone())) {
            person.setPhonePrivate(form.getPhone());
        }

        if (!StringUtil.isEmpty(form.getAddress())) {
            person.setAddress(form.getAddress());
        }

        if (!StringUtil.isEmpty(form.getEmail())) {
            person.setEmailAddress(form.getEmail());
        }

        if (!StringUtil.isEmpty(form.getOccupation())) {
            person.setOccupation(form.getOccupation());
        }

        if (!StringUtil.isEmpty(form.getPostNumber())) {
            person.setPostNumber(form.getPostNumber());
        }

        if (!StringUtil.isEmpty(form.getPostPlace())) {
            person.setPostPlace(form.getPostPlace());
        }

        if (!StringUtil.isEmpty(form.getPhoneWorkDirect())) {
			person.setPhoneWorkDirect(form.getPhoneWorkDirect());
		}

        // When both getPhone and getPhonePrivate are non-empty, this later call overwrites the
        // value set above.
        if (!StringUtil.isEmpty(form.getPhonePrivate())) {
			person.setPhonePrivate(form.getPhonePrivate());
		}

        // When both getMobilePhone and getPhoneMobile are non-empty, this later call wins.
        if (!StringUtil.isEmpty(form.getPhoneMobile())) {
			person.setPhoneMobile(form.getPhoneMobile());
		}

        if (!StringUtil.isEmpty(form.getDescription())) {
        	person.setDescription(form.getDescription());
        }

        // A non-numeric publication id throws NumberFormatException here, after all the other
        // fields have been set.
        person.setOwnerPublicationId(Integer.parseInt(form.getPublicationId()));

    }

}
