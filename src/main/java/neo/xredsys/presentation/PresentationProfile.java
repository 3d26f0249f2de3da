package neo.xredsys.presentation;

/**
 * A component for displaying profiles.
 */
public interface PresentationProfile extends PresentationArticle {

    /**
     * An article view that adds an associated person and a profile name.
     */
    PresentationPerson getPerson();
    String getProfileName();

}
