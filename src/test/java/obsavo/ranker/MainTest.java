/*
 * Drives the application from its start. The test resets the database, launches it, and checks the
 * welcome window's buttons. It then opens and closes the About window, fills the login form with
 * the fixture's connection settings, and checks the chooser's default selections before Cancel
 * returns to the welcome window. Every lookup and click goes through onEdt, which hands back the
 * lambda's result so the assertions can use it.
 */
package obsavo.ranker;

import static obsavo.Fixture.find;
import static obsavo.Fixture.findAll;
import static obsavo.Fixture.onEdt;
import static obsavo.Fixture.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import obsavo.Fixture;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.Test;

public class MainTest
{
    @Test
    public void startsAtTheWelcomeWindowAndLogsInToTheChooser() throws Exception
    {
        // The reset must come before startMain so that the chooser below is filled from the known
        // fixture data whose defaults are asserted.
        Fixture.resetDatabase();
        Fixture.startMain();
        final WelcomeUI welcome = onEdt(() -> showing(WelcomeUI.class));
        final List<String> commands = new ArrayList<String>();
        for (JButton b : findAll(welcome, JButton.class))
            commands.add(b.getActionCommand());
        // The list comparison is order-sensitive, so reordering the welcome buttons fails this
        // check even if the same commands remain.
        assertEquals(List.of("welcome.create", "welcome.restore", "about", "exit"), commands);

        onEdt(() -> { Fixture.button(welcome, "About").doClick(); return null; });
        final AboutUI about = onEdt(() -> showing(AboutUI.class));
        onEdt(() -> { find(about, JButton.class).doClick(); return null; });

        // Not connected yet, so the login form comes first.
        onEdt(() -> { Fixture.button(welcome, "Create/load ranking from Obsavo").doClick(); return null; });
        final LoginUI login = onEdt(() -> showing(LoginUI.class));
        // The three text fields are filled by position as host, port and user, so reordering the
        // login form's fields would put the values in the wrong boxes.
        onEdt(() -> {
            final List<JTextField> fields = findAll(login, JTextField.class);
            fields.get(0).setText(Fixture.HOST);
            fields.get(1).setText(Fixture.PORT);
            fields.get(2).setText(Fixture.USER);
            find(login, JPasswordField.class).setText(Fixture.PASSWORD);
            find(login, JComboBox.class).setSelectedItem(Fixture.NAME);
            Fixture.button(login, "Connect").doClick();
            return null;
        });
        final ChooserUI chooser = onEdt(() -> showing(ChooserUI.class));
        // A null result means no welcome window is showing, so logging in replaced it with the
        // chooser rather than opening the chooser on top of it.
        assertNull(onEdt(() -> showing(WelcomeUI.class)));
        final List<JComboBox> boxes = findAll(chooser, JComboBox.class);
        assertEquals("ALL (all members)", boxes.get(0).getSelectedItem().toString());
        assertEquals("1 (North)", boxes.get(1).getSelectedItem().toString());
        // The fixture data gives the second box exactly two entries.
        assertEquals(2, boxes.get(1).getItemCount());
        assertEquals("agonism", boxes.get(2).getSelectedItem().toString());

        // Cancel goes back to the welcome window instead of closing the application, as the next
        // two checks confirm.
        onEdt(() -> { Fixture.button(chooser, "Cancel").doClick(); return null; });
        assertNull(onEdt(() -> showing(ChooserUI.class)));
        assertNotNull(onEdt(() -> showing(WelcomeUI.class)));
    }
}
