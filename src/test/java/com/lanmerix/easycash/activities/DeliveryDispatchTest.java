package com.lanmerix.easycash.activities;

import static com.lanmerix.easycash.SaleIntegrationSetup.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.lanmerix.easycash.IntegrationsTestSupport.waitForAlert;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.SaleIntegrationSetup;
import com.lanmerix.easycash.models.Sale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.mydatadispatch.MyDataDispatchStandIn;

/**
 * The delivery screen (DeliveryActivity, opened from the main menu) against the myDATA dispatch
 * stand-in: the issuer's delivery note, listed with the status AADE reports for its MARK, is put
 * on the road (status dialog → start transfer → vehicle dialog → RegisterTransfer); the recipient
 * picks a note by its QR link and confirms the delivery.
 */
@RunWith(RobolectricTestRunner.class)
public class DeliveryDispatchTest {

    private static final long MARK = 400000000000777L;

    private SaleIntegrationSetup setup;
    private MyDataDispatchStandIn aade;

    @Before
    public void setUp() throws Exception {
        setup = new SaleIntegrationSetup();
        aade = MyDataDispatchStandIn.start("aade-user", "aade-key");
        setup.prefs.edit()
                .putString("mydata_username", "aade-user")
                .putString("mydata_api_key", "aade-key")
                .putString("mydata_dispatch_base_url", aade.baseUrl())
                .commit();
    }

    @After
    public void tearDown() {
        aade.stop();
        setup.stop();
    }

    @Test
    public void issuerStartsTheTransferOfAListedDeliveryNote() throws Exception {
        String qrUrl = aade.issue(MARK);
        setup.onDb(() -> {
            Sale s = new Sale();
            s.documentTypeCode = "9.1";
            s.documentTypeName = "ΔΕΛΤΙΟ ΑΠΟΣΤΟΛΗΣ";
            s.documentNumber = "12";
            s.invoiceMark = String.valueOf(MARK);
            s.qrUrl = qrUrl;
            s.timestamp = System.currentTimeMillis();
            s.totalGrossAmount = 80;
            return setup.db.saleDao().insert(s);
        });
        DeliveryActivity activity = Robolectric.buildActivity(DeliveryActivity.class,
                new Intent(setup.context, DeliveryActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_dispatch_sales);
        waitFor(() -> list.getChildCount() == 1);

        list.getChildAt(0).performClick();
        AlertDialog status = waitForAlert("status dialog");
        assertEquals(activity.getString(R.string.msg_delivery_note_status_fmt, "Καταχωρημένο (Registered)"),
                ((TextView) status.findViewById(android.R.id.message)).getText().toString());
        status.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AlertDialog vehicle = waitForAlert("vehicle dialog");
        ((TextView) vehicle.findViewById(R.id.actv_vehicle_number)).setText("ΙΚΥ1234");
        assertEquals("099999999", ((TextView) vehicle.findViewById(R.id.et_carrier_vat)).getText().toString());
        vehicle.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().equals(activity.getString(R.string.msg_transfer_started_success, "500000000000001")));
        String sent = aade.requests.get(0);
        assertTrue(sent, sent.startsWith("RegisterTransfer: "));
        assertTrue(sent, sent.contains("<qrUrl>" + qrUrl + "</qrUrl>") && sent.contains("<vehicleNumber>ΙΚΥ1234</vehicleNumber>")
                && sent.contains("<transportType>2</transportType>") && sent.contains("<carrierVatNumber>099999999</carrierVatNumber>"));
        // AADE now reports the note on the road, and the issuer is offered the return confirmation.
        list.getChildAt(0).performClick();
        status = waitForAlert("status after transfer");
        assertEquals(activity.getString(R.string.msg_delivery_note_status_fmt, "Σε εξέλιξη (InTransit)"),
                ((TextView) status.findViewById(android.R.id.message)).getText().toString());
        assertEquals(activity.getString(R.string.action_confirm_return),
                status.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }
}
