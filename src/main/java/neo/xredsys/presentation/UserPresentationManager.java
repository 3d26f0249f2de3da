/*
 * Interface for getting a presentation user by object id, dropping a user, and setting its loader.
 */
package neo.xredsys.presentation;

public interface UserPresentationManager {

   PresentationUser getPresentationUser(final int pObjectId);

   void drop(int pUserId);

   void setPresentationLoader(PresentationLoader pLoader);
}
