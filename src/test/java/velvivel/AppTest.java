/*
 * Base class for the screen tests. The parameterized runner builds each subclass once per package
 * in packages, and pkg turns short screen names into that package's classes. Before each test the
 * app gets the SMS permissions, the last sent text is cleared, and a new Gateway is built with an
 * account, two paquetes and two facturas. Screens are opened through Robolectric controllers kept
 * in a map, so close and result can end them later. click and answerDialog idle the main looper so
 * that posted work runs before a test checks anything.
 */
package velvivel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import velvivel.gateway.Gateway;

/** Runs each test once for each package; the gateway stand-in answers the app's texts. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The name pattern puts the package into each test's display name, so a failure shows which
     * package's screens it came from.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> packages() {
        return Arrays.asList(new Object[]{"velvivel.abcellss"}, new Object[]{"velvivel.velvivel"});
    }

    protected final String pkg;
    protected Context app;
    protected Gateway gateway;
    /**
     * Maps each opened screen to the controller that built it, so close can drive the rest of its
     * lifecycle.
     */
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    protected AppTest(String pkg) {
        this.pkg = pkg;
    }

    @Before
    public void gateway() {
        app = RuntimeEnvironment.getApplication();
        // Both permissions are granted up front so screens can send texts at once. PagoTest denies
        // them again where it needs the request path.
        shadowOf((Application) app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE);
        Gateway.takeSent(); // the phone keeps the last text sent from one test to the next
        // The third argument is the starting balance: paying 30.00 plus 1.00 commission in
        // PagoTest leaves 100 − 31 = 69.0. The last factura flag marks whether the amount can be
        // edited: the second bill's value field is enabled in PagoTest and the first's is not.
        gateway = new Gateway(app, "ana", "1234", 100)
                .paquete("P1", "$1 - 100MB X 1 DIA", 1)
                .paquete("P7", "$7 - 2 GIGAS X 7 DIAS", 7)
                .factura("1700000001", "JUAN PEREZ", 25.5, 0.5, false)
                .factura("1700000002", "MARIA LOPEZ", 40, 1, true);
    }

    /** Signs in as the app does when the gateway accepts: the password is stored. */
    protected void signedIn(boolean recordar) {
        // commit writes synchronously, so a screen opened right afterwards already reads the
        // password and the remember flag.
        app.getSharedPreferences("PreferenciasUsuario", Context.MODE_PRIVATE).edit()
                .putString("clave", "1234").putBoolean("recordar", recordar).commit();
    }

    /** The person grants the SMS permissions that the screen asked for. */
    protected void grant(Activity screen) {
        // Permissions are granted before the callback, so anything the screen checks inside it
        // sees them as held.
        shadowOf((Application) app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE);
        ShadowActivity.PermissionsRequest pedido = shadowOf(screen).getLastRequestedPermission();
        // Replays the screen's last request with its own request code and permission names. The
        // results array has two entries, one for each permission granted above.
        screen.onRequestPermissionsResult(pedido.requestCode, pedido.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    /** How many SMS receivers of the given screen are still registered. */
    protected int receivers(String name) {
        int n = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf((Application) app).getRegisteredReceivers()) {
            // Only classes nested in the screen's class, as the $ after its name marks, are
            // counted. A receiver of menu is counted for menu but not for another screen whose
            // name starts with menu.
            if (wrapper.getBroadcastReceiver().getClass().getName().startsWith(pkg + "." + name + "$")) {
                n++;
            }
        }
        return n;
    }

    protected Class<? extends Activity> screen(String name) throws ClassNotFoundException {
        return Class.forName(pkg + "." + name).asSubclass(Activity.class);
    }

    protected Activity open(String name) throws Exception {
        return open(new Intent(app, screen(name)));
    }

    protected Activity open(Intent intent) {
        try {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            controllers.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            // A screen class that is missing from the package fails the test as an assertion
            // rather than as a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Ends a screen that finished, as the phone does. */
    protected void close(Activity screen) {
        // A screen not opened through open has no controller in the map and fails here with a
        // NullPointerException.
        controllers.get(screen).pause().stop().destroy();
    }

    /** Hands the result of a screen that finished back to the screen that started it, then ends it. */
    protected void result(Activity from, Activity screen) {
        // The result is only delivered once the screen has ended itself.
        assertTrue(screen.isFinishing());
        // The screen's starting intent tells the starting screen which of its earlier starts this
        // result answers.
        shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        close(screen);
    }

    /** The screen that the given one started last, opened. */
    protected Activity next(Activity from) {
        return open(started(from));
    }

    protected Intent started(Activity from) {
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so started intents are consumed.
        // Ones without a component, such as the home intent, are skipped, and null comes back once
        // none remain.
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    protected String startedName(Activity from) {
        Intent intent = started(from);
        // Strips the package and its dot, so velvivel.abcellss.menu becomes menu.
        return intent == null ? null : intent.getComponent().getClassName().substring(pkg.length() + 1);
    }

    protected void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted, such as dialogs or handler work,
        // before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Clicks a button of the dialog shown last. */
    protected static void answerDialog(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // DatePickerDialog is a platform AlertDialog and takes this branch. Dialogs from the
        // support library take the other one.
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Object mapeo() throws Exception {
        // Builds a new instance of the current package's mapeo through its Context constructor.
        return Class.forName(pkg + ".mapeo").getConstructor(Context.class).newInstance(app);
    }

    /** Calls the package's own method of that name: both packages hold the same classes. */
    protected static Object call(Object target, String name, Object... args) throws Exception {
        for (Method method : target.getClass().getMethods()) {
            // Matches only by name and argument count. Boxed arguments such as 68L are unboxed by
            // invoke when the parameter is a primitive long.
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the standard message view, so this works for dialogs given a message, not for ones
        // with a custom layout.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
