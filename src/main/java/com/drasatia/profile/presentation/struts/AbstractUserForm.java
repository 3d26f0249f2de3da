/*
 * Form bean for a user's personal data, kept as string properties, together with a Profiles
 * collection that holds the per-profile input. Subclasses decide which value serves as the user
 * name and how the birth date is stored. The validate* methods each append keyed ActionErrors to a
 * caller-supplied collection rather than returning a result, so a caller can run several checks
 * and collect every error at once. getId doubles as the new-versus-existing marker used by
 * validateUserName.
 */
package com.drasatia.profile.presentation.struts;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import neo.util.StringUtil;
import neo.xredsys.api.IOAPI;
import neo.xredsys.api.NoSuchObjectException;
import neo.xredsys.api.User;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

/**
 * The abstract implementation of a user form. This form wraps some commonly
 * used functionality for forms.
 * 
 */
public abstract class AbstractUserForm
    extends
        AbstractForm
{
    private String   firstName;
    private String   surName;
    private String   address;
    private String   phone;
    private String   mobilePhone;
    private String   email;
    private String   publicationId;
    private String   password;
    private String   id;

    private String   occupation;
    private String   postNumber;
    private String   postPlace;
    private String   phoneWorkDirect;
    private String   phonePrivate;
    private String   phoneMobile;
    private String   description;

    /**
     * Created once per form and emptied in reset, never replaced, so references obtained through
     * getProfiles stay valid across resets.
     */
    private Profiles profiles = new Profiles();

    /**
     * @return the username of the user
     */
    public abstract String getUserName();

    public String getFirstName()
    {
        return firstName;
    }

    public void setFirstName( String firstName )
    {
        this.firstName = firstName;
    }

    public String getSurName()
    {
        return surName;
    }

    public void setSurName( String surName )
    {
        this.surName = surName;
    }

    public Profiles getProfiles()
    {
        return profiles;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress( String address )
    {
        this.address = address;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone( String phone )
    {
        this.phone = phone;
    }

    public String getMobilePhone()
    {
        return mobilePhone;
    }

    public void setMobilePhone( String mobilePhone )
    {
        this.mobilePhone = mobilePhone;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail( String email )
    {
        this.email = email;
    }

    public String getPublicationId()
    {
        return publicationId;
    }

    public void setPublicationId( String publicationId )
    {
        this.publicationId = publicationId;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword( String password )
    {
        this.password = password;
    }

    /**
     * A missing id reads as "-1", which validateUserName treats as a user not yet stored.
     */
    public String getId()
    {
        if ( id == null )
        {
            return "-1";
        }
        return id;
    }

    public void setId( String id )
    {
        this.id = id;
    }

    /**
     * @see org.apache.struts.action.ActionForm#reset(org.apache.struts.action.ActionMapping,
     *      javax.servlet.http.HttpServletRequest)
     */
    public void reset( ActionMapping actionMapping,
                       HttpServletRequest httpServletRequest )
    {
        // Only the fields listed here are cleared. Occupation, postNumber, postPlace,
        // phoneWorkDirect, phonePrivate, phoneMobile and description keep their previous values
        // across a reset.
        super.reset(actionMapping,httpServletRequest);
        firstName = null;
        surName = null;
        address = null;
        phone = null;
        mobilePhone = null;
        email = null;
        publicationId = null;
        password = null;
        id = null;
        profiles.clear();
    }

    public void validateSurname( ActionErrors errors )
    {
        // Adds "no_surName" under the "surName" key when the surname is empty.
        if ( StringUtil.isEmpty( getSurName() ) )
        {
            if ( LOGGER.isDebugEnabled() )
                LOGGER.debug( "Surname is not defined" );
            errors.add( "surName", new ActionError( "no_surName" ) );
        }
    }

    public void validateUserName( ActionErrors errors )
    {
        // The store lookup runs before the empty-name check. A NoSuchObjectException is swallowed
        // and leaves userExists false, so an unknown name counts as free.
        boolean userExists = false;
        try
        {
            User user = IOAPI.getAPI().getObjectLoader().getUser(getUserName());
            if (user != null)
            {
            	userExists = true;
            } 
        }
        catch (NoSuchObjectException nxe)
        {
        }
        // Only one of the three checks can add an error per call, because they form an if/else-if
        // chain.
        if ( StringUtil.isEmpty( getUserName() ) )
        {
            if ( LOGGER.isDebugEnabled() )
                LOGGER.debug( "Username is not defined" );
            errors.add( "userName", new ActionError( "no_userName" ) );
        }
        else if ( Integer.parseInt(getId()) < 0 && userExists )
        {
            errors.add("userName",new ActionError(
                    "user_exists", getUserName()));
        }
        else
        {
            // Reached for a non-empty name that is either free or belongs to an existing id. A
            // name such as "9anna" gets "invalid_username".
            if (!Character.isLetter(getUserName().charAt(0)))
            {
                errors.add("userName", new ActionError(
                        "invalid_username", "Must start with a letter"));

            }
        }
    }

    /**
     * Calls validate on each profile
     * 
     * @param errors
     */
    public void validateProfiles( ActionErrors errors )
    {
        // Delegates to the Profiles collection, which adds its own errors to the same collection.
        profiles.validate( errors );
    }

    public String getOccupation()
    {
        return occupation;
    }

    public void setOccupation( String occupation )
    {
        this.occupation = occupation;
    }

    public String getPostNumber()
    {
        return postNumber;
    }

    public void setPostNumber( String postNumber )
    {
        this.postNumber = postNumber;
    }

    public String getPostPlace()
    {
        return postPlace;
    }

    public void setPostPlace( String postPlace )
    {
        this.postPlace = postPlace;
    }

    public String getPhoneWorkDirect()
    {
        return phoneWorkDirect;
    }

    public void setPhoneWorkDirect( String phoneWorkDirect )
    {
        this.phoneWorkDirect = phoneWorkDirect;
    }

    public String getPhonePrivate()
    {
        return phonePrivate;
    }

    public void setPhonePrivate( String phonePrivate )
    {
        this.phonePrivate = phonePrivate;
    }

    public String getPhoneMobile()
    {
        return phoneMobile;
    }

    public void setPhoneMobile( String phoneMobile )
    {
        this.phoneMobile = phoneMobile;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription( String description )
    {
        this.description = description;
    }

    /**
     * @return the date of birth
     */
    protected abstract Date getBirthDate();

    /**
     * @param birthDate the date to set
     */
    protected abstract void setBirthDate( Date birthDate );
}
