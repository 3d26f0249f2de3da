package com.drasatia.profile.presentation.struts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J26 to J35: the site-user actions through Struts on the running webapp, as a browser posts them. */
public class SiteUsersTest
{
    private static final String ABOUT_JOHN = "profiles.item(About John)";

    /** J26: a login renews the session and stores the user in it. */
    @Test
    public void loginStoresTheUserInANewSession () throws Exception
    {
        Visitor visitor = new Visitor ();
        visitor.post ("/user/login.jsp");
        String before = visitor.cookie;
        String page = visitor.post ("/login.do", "userName", "jdoe", "password", "secret");
        assertTrue (page, page.contains ("<span id=\"userId\">400</span>"));
        assertNotEquals (before, visitor.cookie);
        page = visitor.post ("/forward.do");
        assertTrue (page, page.contains ("<span id=\"userName\">jdoe</span>"));
    }

    /** J27: after a logoff the session has no user. */
    @Test
    public void logoffForgetsTheUser () throws Exception
    {
        Visitor visitor = Visitor.newUser ("off");
        assertTrue (visitor.post ("/forward.do").contains ("<h1>Your page</h1>"));
        assertTrue (visitor.post ("/logoff.do").contains ("<h1>Logged off</h1>"));
        assertTrue (visitor.post ("/forward.do").contains ("<h1>Log in</h1>"));
    }

    /** J28: the form carries the publication; registering shows the generated password, and it logs the new user in. */
    @Test
    public void registerShowsAPasswordThatLogsIn () throws Exception
    {
        String form = new Visitor ().post ("/user/register.jsp");
        assertTrue (form, form.contains ("<input type=\"hidden\" name=\"publicationId\" value=\"1\">"));
        String password = Visitor.register ("newcomer", "newcomer@example.com");
        assertNotNull (password);
        Visitor visitor = new Visitor ();
        String page = visitor.post ("/login.do", "userName", "newcomer", "password", password);
        assertTrue (page, page.contains ("<h1>Logged in</h1>"));
    }

    /** J29: the user form is filled from the stored user and its profile articles. */
    @Test
    public void populateFillsTheFormFromTheStoredUser () throws Exception
    {
        Visitor visitor = new Visitor ();
        visitor.post ("/login.do", "userName", "jdoe", "password", "secret");
        String page = visitor.post ("/populateUser.do");
        assertTrue (page, page.contains ("name=\"surName\" value=\"Doe\""));
        assertTrue (page, page.contains ("name=\"email\" value=\"jdoe@example.com\""));
        assertTrue (page, page.contains ("name=\"" + ABOUT_JOHN + ".id\" value=\"105\""));
        assertTrue (page, page.contains ("name=\"" + ABOUT_JOHN + ".attribute(BODY)\" value=\"Likes the demo.\""));
    }

    /** J30: an update is stored, shows in the next form and (after the change event) in the session user. */
    @Test
    public void updateStoresUserAndProfiles () throws Exception
    {
        Visitor visitor = Visitor.newUser ("upd");
        String form = visitor.post ("/populateUser.do");
        String page = visitor.post ("/updateUser.do", "id", Visitor.find (form, "name=\"id\" value=\"(\\d+)\""),
            "userName", visitor.userName, "publicationId", "1", "firstName", "Eve", "surName", "Changed",
            "profiles.item(Page).id", Visitor.find (form, "name=\"profiles.item\\(Page\\).id\" value=\"(\\d+)\""),
            "profiles.item(Page).articleType", "profile", "profiles.item(Page).homeSectionId", "10",
            "profiles.item(Page).attribute(BODY)", "New body", "profiles.item(More).articleType", "profile",
            "profiles.item(More).homeSectionId", "10", "profiles.item(More).attribute(BODY)", "Second");
        assertTrue (page, page.contains ("<h1>Saved</h1>"));
        page = visitor.post ("/populateUser.do");
        assertTrue (page, page.contains ("name=\"surName\" value=\"Changed\""));
        assertTrue (page, page.contains ("name=\"profiles.item(Page).attribute(BODY)\" value=\"New body\""));
        assertTrue (page, page.contains ("name=\"profiles.item(More).attribute(BODY)\" value=\"Second\""));
        for (int i = 0; i < 50 && !page.contains ("Eve Changed"); i++)
        {
            Thread.sleep (100);
            page = visitor.post ("/forward.do");
        }
        assertTrue (page, page.contains ("<span id=\"name\">Eve Changed</span>"));
    }

    /** J31: a deleted user is logged off and can no longer log in. */
    @Test
    public void deleteUserRemovesIt () throws Exception
    {
        Visitor visitor = Visitor.newUser ("del");
        assertTrue (visitor.post ("/deleteUser.do", "x", "").contains ("<h1>Deleted</h1>"));
        assertTrue (visitor.post ("/forward.do").contains ("<h1>Log in</h1>"));
        String page = visitor.post ("/login.do", "userName", visitor.userName, "password", visitor.password);
        assertTrue (page, page.contains ("Wrong user name or password."));
    }

    /** J32: one profile is deleted by its title; an unknown title is reported. */
    @Test
    public void deleteProfileByTitle () throws Exception
    {
        Visitor visitor = Visitor.newUser ("prof");
        assertTrue (visitor.post ("/deleteProfile.do", "title", "Nope").contains ("No such profile."));
        assertTrue (visitor.post ("/deleteProfile.do", "title", "Page").contains ("<h1>Profile deleted</h1>"));
        assertFalse (visitor.post ("/populateUser.do").contains ("profiles.item(Page)"));
    }

    /** J33: a forgotten password is replaced by a new one, shown once, which logs in. */
    @Test
    public void newPasswordReplacesTheOldOne () throws Exception
    {
        String old = Visitor.register ("forgetful", "forgetful@example.com");
        String page = new Visitor ().post ("/newPassword.do", "userName", "forgetful", "validateField", "forgetful@example.com");
        String password = Visitor.find (page, "id=\"password\">([^<]+)<");
        assertNotNull (page, password);
        assertTrue (new Visitor ().post ("/login.do", "userName", "forgetful", "password", password).contains ("Logged in"));
        assertTrue (new Visitor ().post ("/login.do", "userName", "forgetful", "password", old).contains ("Wrong user name"));
    }

    /** J34: a new password is set only with the right old one. */
    @Test
    public void setPasswordChecksTheOldOne () throws Exception
    {
        Visitor visitor = Visitor.newUser ("pw");
        String page = visitor.post ("/setPassword.do", "oldPassword", "wrong", "password", "n3w", "confirmPassword", "n3w");
        assertTrue (page, page.contains ("Could not set the password."));
        page = visitor.post ("/setPassword.do", "oldPassword", visitor.password, "password", "n3w", "confirmPassword", "n3w");
        assertTrue (page, page.contains ("<h1>Password changed</h1>"));
        visitor.post ("/logoff.do");
        assertTrue (visitor.post ("/login.do", "userName", visitor.userName, "password", "n3w").contains ("Logged in"));
    }

    /** J35: the authenticated forward goes to its page with a user, to not-logged-in without. */
    @Test
    public void forwardNeedsAUser () throws Exception
    {
        assertTrue (new Visitor ().post ("/forward.do").contains ("<h1>Log in</h1>"));
        Visitor visitor = Visitor.newUser ("fwd");
        String page = visitor.post ("/forward.do");
        assertTrue (page, page.contains ("<span id=\"userName\">" + visitor.userName + "</span>"));
        page = visitor.post ("/forward.do", "successUrl", "/user/changePassword.jsp");
        assertTrue (page, page.contains ("<h1>Change password</h1>"));
    }
}
