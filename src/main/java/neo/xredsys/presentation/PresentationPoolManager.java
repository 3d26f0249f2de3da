package neo.xredsys.presentation;

/**
 * Looks up pools by pool id or by section; the two-argument getActivePool also says whether a
 * stale pool may be returned.
 */
public interface PresentationPoolManager {

    public PresentationPool getPool(int pPoolId, int pPublicationId);
    public PresentationPool getActivePool(int pSectionId);
    public PresentationPool getActivePool(int pSectionId, boolean pAllowStale);

}
