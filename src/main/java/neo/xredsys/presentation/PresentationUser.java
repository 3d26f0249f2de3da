/*
 * Read-only view of a user as a person: the login name, the last login time as a Date or as a
 * string, and role membership checks.
 */
package neo.xredsys.presentation;

import java.util.Date;
import java.util.Locale;

public interface PresentationUser extends PresentationPerson {
	public String getUserName();

	public Date getLastLoginDateAsDate();

	public String getLastLoginDate();

	public String getLastLoginDate(String format);

	public String getLastLoginDate(Locale locale);

	public String getLastLoginDate(String format, Locale locale);

	public boolean isMember(String role);
}
