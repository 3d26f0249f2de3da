package neo.xredsys.presentation;

/**
 * Looks up pools by section; the two-argument getActivePool also takes a time-travel flag.
 */
public interface PresentationPoolManager {

    public PresentationPool getPool(int pSectionId, int pPublicationId);
    public PresentationPool getActivePool(int pSectionId);
    public PresentationPool getActivePool(int pSectionId, boolean pIsTimeTravel);

}
