/*
 * Posts forms to the site-user Struts actions through Visitor sessions and checks the messages on
 * the returned pages. Visitor.newUser provides a registered, signed-in visitor with its own user
 * name and password, so those tests do not share accounts. The last test calls
 * AuthenticatedAction.execute directly with a session user to show a checked exception is passed
 * through.
 */
package com.drasatia.profile.presentation.struts;

import static com.drasatia.presentation.Webapp.assertContains;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.IOException;

import javax.security.auth.Subject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.drasatia.presentation.Fakes;

import neo.xredsys.api.User;

/** The rules under the site-user jobs: login failures, form validations, stopwords, update rules. */
public class SiteUserRulesTest
{
    /** A wrong password (or unknown user), an expired account and an expired password each have their message. */
    @Test
    public void loginFailuresHaveTheirOwnMessages () throws Exception
    {
        Visitor visitor = new Visitor ();
        assertContains (visitor.post ("/login.do", "userName", "jdoe", "password", "wrong"), "Wrong user name or password.");
        // An unknown user gets the same message as a wrong password for a known one.
        assertContains (visitor.post ("/login.do", "userName", "nobody", "password", "secret"), "Wrong user name or password.");
        assertContains (visitor.post ("/login.do", "userName", "old", "password", "secret"), "Your account has expired.");
        assertContains (visitor.post ("/login.do", "userName", "stale", "password", "secret"), "Your password has expired.");
        // A bare forward lands on the login page.
        assertContains (visitor.post ("/forward.do"), "<h1>Log in</h1>");
    }

    /** Register: required names, a taken or badly formed user name, incomplete profiles, a bad publication id. */
    @Test
    public void registerValidatesTheForm () throws Exception
    {
        Visitor visitor = new Visitor ();
        // Both missing-field messages appear on one page, so all validations run before answering.
        assertContains (visitor.post ("/addUser.do", "userName", "", "surName", "", "publicationId", "1"),
            "Please enter your surname.", "Please enter a user name.");
        assertContains (visitor.post ("/addUser.do", "userName", "jdoe", "surName", "X", "publicationId", "1"),
            "The user name jdoe is already taken.");
        // One form trips three rules at once: a user name starting with a digit, and a profile
        // entry P that has a BODY attribute but no article type or home section.
        assertContains (visitor.post ("/addUser.do", "userName", "9lives", "surName", "X", "publicationId", "1",
            "profiles.item(P).attribute(BODY)", "b"), "Invalid user name: Must start with a letter",
            "Each profile needs an article type.", "Each profile needs a home section.");
        // A non-numeric publication id gets past form validation and fails at creation, reported
        // with this prefix.
        assertContains (visitor.post ("/addUser.do", "userName", "badpub", "surName", "X", "publicationId", "x"),
            "Could not create the user:");
    }

    /** Stopwords are reported per field and stop both register and update. */
    @Test
    public void stopwordsAreReportedPerField () throws Exception
    {
        String page = new Visitor ().post ("/addUser.do", "userName", "spammer", "firstName", "Spam", "surName", "X",
            "publicationId", "1", "profiles.item(P).articleType", "profile", "profiles.item(P).homeSectionId", "10",
            "profiles.item(P).attribute(BODY)", "buy viagra");
        // Matching ignores case ("Spam" is reported as [spam]) and names each offending field; the
        // page stays on Register.
        assertContains (page, "<h1>Register</h1>", "Not allowed in firstName: [spam]",
            "Not allowed in profiles.item(P).attribute(BODY): [viagra]");
        // The same user name then registers, so the rejected attempt stored nothing.
        assertContains (new Visitor ().post ("/addUser.do", "userName", "spammer", "surName", "X", "publicationId", "1"),
            "<h1>Registered</h1>");

        Visitor visitor = Visitor.newUser ("stop");
        page = visitor.post ("/updateUser.do", "id", "1", "userName", visitor.userName, "publicationId", "1", "surName", "spam");
        assertContains (page, "<h1>Your data</h1>", "Not allowed in surName: [spam]");
        // The surname stored by newUser, Tester, survives the rejected update.
        assertContains (visitor.post ("/populateUser.do"), "name=\"surName\" value=\"Tester\"");
    }

    /** Update: surname required; the user name never changes; phonePrivate wins over phone; blank fields keep stored values. */
    @Test
    public void updateValidatesAndKeepsStoredValues () throws Exception
    {
        Visitor visitor = Visitor.newUser ("keep");
        assertContains (visitor.post ("/updateUser.do", "id", "1", "userName", visitor.userName, "publicationId", "1",
            "surName", ""), "Please enter your surname.");
        // Posted with another user's name, a blank e-mail and both phone fields, the update still
        // saves.
        assertContains (visitor.post ("/updateUser.do", "id", "1", "userName", "jdoe", "publicationId", "1",
            "surName", "Kept", "email", "", "phone", "111", "phonePrivate", "222"), "<h1>Saved</h1>");
        String page = visitor.post ("/populateUser.do");
        // phonePrivate 222 replaced phone 111, and the blank e-mail kept the stored address.
        assertContains (page, "name=\"phone\" value=\"222\"", "name=\"email\" value=\"" + visitor.userName + "@example.com\"");
        visitor.post ("/logoff.do");
        // Logging in again under the visitor's own name shows the posted "jdoe" did not replace
        // it.
        assertContains (visitor.post ("/login.do", "userName", visitor.userName, "password", visitor.password), "Logged in");
    }

    /** Set and reset password forms: required fields, confirmation, and user name matching the e-mail. */
    @Test
    public void passwordFormsValidate () throws Exception
    {
        Visitor visitor = Visitor.newUser ("pwf");
        // A missing old password and a mismatched confirmation are both reported together.
        assertContains (visitor.post ("/setPassword.do", "oldPassword", "", "password", "a", "confirmPassword", "b"),
            "Please enter your current password.", "The two passwords differ.");
        assertContains (visitor.post ("/setPassword.do", "oldPassword", visitor.password, "password", "", "confirmPassword", ""),
            "Please enter the new password twice.");
        assertContains (new Visitor ().post ("/newPassword.do", "userName", "", "validateField", ""),
            "Please enter a user name.", "Please enter your e-mail address.");
        assertContains (new Visitor ().post ("/newPassword.do", "userName", "jdoe", "validateField", "someone@example.com"),
            "The user name and e-mail address do not match.");
        // An unknown user with a known user's address gets the same mismatch message, and no
        // password field is offered.
        String page = new Visitor ().post ("/newPassword.do", "userName", "ghost", "validateField", "jdoe@example.com");
        assertContains (page, "The user name and e-mail address do not match.");
        assertFalse (page, page.contains ("id=\"password\""));
    }

    /** A checked failure in the action of a signed-in user is thrown on to the container, not answered with nothing. */
    @Test
    public void failureInAnAuthenticatedActionIsThrownOn () throws Exception
    {
        MockHttpServletRequest request = new MockHttpServletRequest ();
        // A session "user" attribute is what makes the action treat the request as signed in.
        request.getSession ().setAttribute ("user", new RepresentativeUser (Fakes.fake (User.class), new Subject ()) {
            public String getUserName () { return "jdoe"; }
        });
        AuthenticatedAction action = new AuthenticatedAction () {
            public ActionForward performAuthenticated (ActionMapping pMapping, ActionForm pForm, HttpServletRequest pRequest,
                                                       HttpServletResponse pResponse) throws Exception
            {
                throw new IOException ("backend down");
            }
        };
        try
        {
            // With the session user set, execute calls performAuthenticated. The test passes only
            // if its IOException comes out of execute; returning normally hits fail.
            action.execute (new ActionMapping (), null, request, null);
            fail ();
        }
        catch (IOException expected)
        {
        }
    }
}
