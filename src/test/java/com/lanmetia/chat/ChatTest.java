/*
 * Robolectric tests of the chat login screen and the two screens it opens. The first checks that
 * the login message uses the stored station name and that two links start the forgot-password and
 * register screens. The second checks that Cancel and the up arrow each finish both screens.
 */
package com.lanmetia.chat;

import android.app.Activity;
import android.widget.TextView;

import com.lanmetia.christmasradio.R;
import com.lanmetia.utilities.GetThis;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    @Test
    public void loginScreenNamesTheStationAndOpensForgotPasswordAndRegister() {
        assertEquals("Login to Join Frostvale Radio Chatroom", message(Robolectric.buildActivity(Chat.class).setup().get()));
        // The name is saved before a second Chat is built, and that new screen's message shows it.
        new GetThis(RuntimeEnvironment.getApplication()).saveThisString("name", "Frostvale Radio Sample");
        Chat chat = Robolectric.buildActivity(Chat.class).setup().get();
        assertEquals("Login to Join Frostvale Radio Sample Chatroom", message(chat));

        chat.findViewById(R.id.loginForgotPassword).performClick();
        // getNextStartedActivity takes the intent off the queue, so the next check sees only the
        // register intent.
        assertEquals(ForgotPassword.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        chat.findViewById(R.id.loginRegister).performClick();
        assertEquals(Register.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelAndUpCloseForgotPasswordAndRegister() {
        assertCloses(ForgotPassword.class, R.id.forgotCancel);
        assertCloses(Register.class, R.id.registerCancel);
    }

    private static void assertCloses(Class<? extends Activity> screen, int cancel) {
        Activity byCancel = Robolectric.buildActivity(screen).setup().get();
        byCancel.findViewById(cancel).performClick();
        assertTrue(byCancel.isFinishing());
        Activity byUp = Robolectric.buildActivity(screen).setup().get();
        // A menu item with the home id is what the up arrow delivers to onOptionsItemSelected.
        byUp.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(byUp.isFinishing());
    }

    private static String message(Chat chat) {
        return ((TextView) chat.findViewById(R.id.loginMessage)).getText().toString();
    }
}
