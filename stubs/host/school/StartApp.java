// The start (the host's part, not a test): starts the stand-in school server, launches the app the way Android
// does (its manifest's MAIN/LAUNCHER intent) under Robolectric and prints what the first screen shows.
// Run by the README's start command; the test command leaves it out.
package school;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.admin.bhavana.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        SchoolServer server = new SchoolServer();
        try {
            Context ctx = RuntimeEnvironment.getApplication();
            Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
            EditText code = screen.findViewById(R.id.clientCode);
            System.out.println("screen:      " + launcher.getSimpleName() + " \"" + screen.getTitle() + "\"");
            System.out.println("client code: [" + code.getText() + "] (hint: " + code.getHint() + ")");
            System.out.println("error line:  [" + ((TextView) screen.findViewById(R.id.clientCodeError)).getText() + "]");
            System.out.println("button:      " + ((Button) screen.findViewById(R.id.getdataBut)).getText());
        } finally {
            server.stop();
        }
    }
}
