/*
 * Tests MainActivity's purchase calls against products registered with MRGSBilling before each
 * launch. They cover product info, unpaid and unknown purchases, a paid purchase with its JSON
 * receipt and Facebook purchase event, and restore and close.
 */
package com.my.evolution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import games.my.mrgs.billing.MRGSBilling;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest
{
	private MainActivity activity;

	@Before
	public void store() throws Exception
	{
		// Products are added before Game.play so that the launched activity can see them.
		MRGSBilling.getInstance().addProduct("a", "4,99 €", "EUR", 4990000L, "Gems", "A bag of gems");
		MRGSBilling.getInstance().addProduct("b", "$19.99", "USD", 19990000L, "Gold", "A chest of gold");
		activity = Game.play();
	}

	@Test
	public void productsInfoListsTheKnownOnes()
	{
		// Ids are joined by "|||". The unknown id is left out, and prices lose their currency
		// symbol: "4,99 €" becomes 4,99 and "$19.99" becomes 19.99.
		activity.getProductsInfo("a|||b|||unknown");
		assertEquals("productIdentifier=a|localizedCurrencyCode=EUR|price=4,99|||productIdentifier=b|localizedCurrencyCode=USD|price=19.99",
				Game.last("IOSCallLoadingPaymentsResponce"));
	}

	@Test
	public void purchasesAreUnpaid()
	{
		activity.buyProduct("a");
		// Without setNextPurchasePaid, a purchase fails with this text.
		assertEquals("Payment not completed", Game.last("IOSCallPaymentFailed"));
		activity.buyProduct("unknown");
		assertEquals("Item unavailable: unknown", Game.last("IOSCallPaymentFailed"));
	}

	@Test
	public void aPaidPurchaseReachesTheEngineAndFacebook() throws Exception
	{
		activity.registerOrLoginUserWithId("player1");
		// Only the next purchase is paid, which is why the second buyProduct below fails.
		MRGSBilling.getInstance().setNextPurchasePaid();
		activity.buyProduct("a");

		// The message is the sku, then "|||", then a JSON receipt that carries the user id
		// registered above.
		String[] parts = Game.last("IOSCallPaymentSuccessful").split("\\|\\|\\|");
		assertEquals("a", parts[0]);
		JSONObject json = new JSONObject(parts[1]);
		String[][] fields = {{"sku", "a"}, {"price", "4,99 €"}, {"type", "noncons"}, {"title", "Gems"}, {"description", "A bag of gems"},
				{"purchaseToken", ""}, {"developerPayload", ""}, {"userId", "player1"}};
		for (String[] field : fields)
			assertEquals(field[1], json.getString(field[0]));
		assertTrue(json.getString("transactionId").startsWith("GPA."));
		// The regex allows extra digits after 4.99 but requires EUR.
		assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").stream().anyMatch(item -> item.msg.matches("purchase 4\\.99\\d* EUR")));

		activity.buyProduct("a");
		assertEquals(1, Game.received("IOSCallPaymentSuccessful").size());
		assertEquals("Payment not completed", Game.last("IOSCallPaymentFailed"));
	}

	@Test
	public void restoreAndClosePaymentRunWithoutError()
	{
		activity.restoreTransaction();
		Game.idle();
		// Input that is not JSON must be caught and logged under MainActivity.TAG, not thrown.
		activity.closePayment("not json");
		assertTrue(ShadowLog.getLogsForTag(MainActivity.TAG).stream().anyMatch(item -> item.msg.startsWith("closePayment exception")));
	}
}
