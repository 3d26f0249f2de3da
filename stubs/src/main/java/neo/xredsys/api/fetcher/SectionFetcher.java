/*
 * Stand-in for the content engine's section fetcher: loads a section by id through the object loader.
 */
package neo.xredsys.api.fetcher;

import neo.util.collection.AbstractFetcher;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.Section;

public class SectionFetcher extends AbstractFetcher<Section> {
    private static final long serialVersionUID = 1L;

    @Override
    public Section getImpl(int pId) {
        return IOAPI.getAPI().getObjectLoader().getSection(pId);
    }
}
