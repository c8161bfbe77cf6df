package com.fenneno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenneno.Objects.Prospects;
import com.fenneno.util.MyInVoice;

import java.util.Vector;

import org.junit.Test;

public class MainMenuTest extends AppTestBase {

	@Test
	public void eachMainMenuButtonStartsItsScreen() throws Exception {
		Activity main = launchMain();
		assertTrue(main instanceof GoggagaActivity);
		assertEquals("v.1.0", text(main, R.id.txtVersion));

		Prospects p = new Prospects();
		p.prospectId = "1";
		p.firstName = "Ann";
		Vector<Prospects> prospects = new Vector<>();
		prospects.add(p);
		GoggagaActivity.db.open();
		GoggagaActivity.db.saveProspects(prospects);
		GoggagaActivity.db.close();

		Object[][] buttons = {
				{ R.id.btn_Invoice, MyInVoice.class }, { R.id.btn_Barcode, Barcode.class },
				{ R.id.btn_scan, BarcodeScanActivity.class },
				{ R.id.btn_personalExpenseHandler, PersonalExpenseActivity.class },
				{ R.id.btn_futureExpenseHandler, FutureExpenseActivity.class },
				{ R.id.btn_businessExpenseHandler, BusinessExpenseActivity.class },
				{ R.id.btn_personalRevenueHandler, PersonalRevenueActivity.class },
				{ R.id.btn_futureRevenueHandler, FutureRevenueActivity.class },
				{ R.id.btn_businessRevenueHandler, BusinessRevenueActivity.class },
				{ R.id.btn_friendsHandler, FriendsTabsActivity.class },
				{ R.id.btn_clientsHandler, ClientsActivity.class },
				{ R.id.btn_invoiceHandler, invoiceActivity.class },
				{ R.id.btn_prospectsHandler, ProspectsActivity.class },
				{ R.id.btn_synchronizeHandler, SynchronizeScreenActivity.class },
				{ R.id.btn_chatHandler, ChatActivity.class },
				{ R.id.btn_companyDetails, CompanyDetailsActivity.class },
				{ R.id.btn_showDashboard, DashboardActivity.class } };
		for (Object[] b : buttons) {
			main.findViewById((Integer) b[0]).performClick();
			@SuppressWarnings("unchecked")
			Class<? extends Activity> screen = (Class<? extends Activity>) b[1];
			Activity opened = next(main, screen);
			assertFalse(screen.getSimpleName(), opened.isFinishing());
		}
	}
}
