/*
 * Feeds hand-built RemoteMessages straight into MyFirebaseMessagingService.onMessageReceived while
 * a SaleActivity is set up, then inspects Robolectric's dialog and notification shadows. A fresh
 * SaleIntegrationSetup is created before each test and stopped after it. waitFor polls for the
 * dialog rather than checking right after the call.
 */
package com.lanmerix.easycash.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.lanmerix.easycash.SaleIntegrationSetup;
import com.lanmerix.easycash.activities.SaleActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A push message of type popup_message reaching MyFirebaseMessagingService is shown as a dialog on
 * the open sale screen (BaseActivity's SHOW_POPUP receiver); a message with a notification part
 * goes to the system tray instead, and another data type shows nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PushPopupMessageTest {

    /**
     * Shared by both tests; its context supplies the NotificationManager checked at 187.
     */
    private SaleIntegrationSetup setup;

    @Before
    public void setUp() throws Exception {
        setup = new SaleIntegrationSetup();
    }

    @After
    public void tearDown() {
        setup.stop();
    }

    @Test
    public void popupPushIsShownOnTheOpenScreen() {
        // The activity is set up before the message arrives, since the popup is expected on the
        // open screen; it is also used to resolve the dialog's title id.
        SaleActivity activity = Robolectric.buildActivity(SaleActivity.class).setup().get();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        service.onMessageReceived(new RemoteMessage.Builder("device@fcm.googleapis.com")
                .addData("type", "popup_message")
                .addData("title", "Ενημέρωση")
                .addData("body", "Νέα έκδοση διαθέσιμη")
                .build());
        // Blocks until a dialog exists, so the assertions below never see the null from an
        // unfinished delivery.
        SaleIntegrationSetup.waitFor(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Νέα έκδοση διαθέσιμη",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // alertTitle is looked up by name in the app's own package resources, so the title view is
        // found in the dialog's layout.
        int title = activity.getResources().getIdentifier("alertTitle", "id", activity.getPackageName());
        assertEquals("Ενημέρωση", ((TextView) dialog.findViewById(title)).getText().toString());
        // button1 is the dialog's positive button, so the popup has a way to be dismissed.
        assertNotNull(dialog.findViewById(android.R.id.button1));
    }

    @Test
    public void otherDataTypesShowNothingAndNotificationsGoToTheTray() {
        Robolectric.buildActivity(SaleActivity.class).setup().get();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Clears dialogs left by setting up the activity, so the null checks at 182 and 190 see
        // only what these messages cause.
        ShadowDialog.reset();

        service.onMessageReceived(new RemoteMessage.Builder("device@fcm.googleapis.com")
                .addData("type", "sync").addData("title", "x").build());
        SaleIntegrationSetup.waitFor(() -> true);
        assertEquals(null, ShadowDialog.getLatestDialog());

        // A notification message (FCM puts its parts in the gcm.n.* keys) goes to the tray.
        service.onMessageReceived(new RemoteMessage.Builder("device@fcm.googleapis.com")
                .addData("gcm.n.e", "1").addData("gcm.n.title", "Προσφορά").addData("gcm.n.body", "Κείμενο").build());
        NotificationManager nm = (NotificationManager) setup.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification, which also shows that the earlier sync message posted none.
        assertEquals(1, shadowOf(nm).size());
        assertEquals("Προσφορά", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle().toString());
        // The notification message reaches the tray without also opening a dialog.
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
