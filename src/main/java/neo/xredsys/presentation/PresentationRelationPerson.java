package neo.xredsys.presentation;

/**
  * Interface for PresentationRelation<Person>
  *  
  */
public interface PresentationRelationPerson extends PresentationRelation {
	/**
	* @return the firstname of this person.
	*/
	public String getFirstName();

	/**
	* @return the surname of this person.
	*/
	public String getSurName();

	/**
	* @return the email address of this person.
	*/
	public String getEmail();
}
