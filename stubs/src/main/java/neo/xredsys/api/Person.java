/*
 * Stand-in for the content engine's person: implemented over the content store's persons.
 */
package neo.xredsys.api;

public interface Person extends ReferenceEntity {
    String getUserName();

    String getFirstName();

    String getSurName();

    String getEmailAddress();

    String getAddress();

    String getPhoneMobile();

    String getPhonePrivate();

    String getPostPlace();

    String getPostNumber();

    String getDescription();

    Type getReferenceState();
}
