package neo.xredsys.presentation;

/**
  * Interface for PresentationRelation<Type>
  * 
  */
public interface PresentationRelation extends PresentationObject {
    /**
     * Codes returned by getPresentationRelationType. Only TYPE_PERSON is not deprecated.
     */
    @Deprecated
    int TYPE_ARTICLE = 1;

    @Deprecated
    int TYPE_IMAGE = 2;

    @Deprecated
    int TYPE_MEDIA = 3;

    @Deprecated
    int TYPE_LINK = 4;

    int TYPE_PERSON = 5;


    /**
     * @return the type of this relation
     */
    @Deprecated
    int getPresentationRelationType();

    /**
     * @return the underlying concrete object that this Relation represent
     */
    Object getRelatedObject();

    /**
     * @return the priority value explicitly set for this relation
     */
    @Deprecated
    int getPriority();

    /**
     * @return the state of this relation
     */
    @Deprecated
    String getState();

    /**
     * @return the placemement of this PresentationRelation, ie "mainimage"
     */
    @Deprecated
    String getPlacement();

    /**
     * @return the url to this related object, if applicable, {@code null} otherwise
     */
    String getUrl();

}
