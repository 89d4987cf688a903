/*
 * Tests MainActivity's Facebook requests and app events. Gifts are sent, listed, loaded and
 * removed through GraphRequest's static request store, and each answer is read as the JSON message
 * the engine receives. Events are joined in log order from the AppEventsLogger tag. Because the
 * store is static, it is emptied before each launch.
 */
package com.my.evolution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.GraphRequest;

import games.my.mrgs.billing.MRGSBilling;

import java.lang.reflect.Method;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest
{
	private MainActivity activity;

	@Before
	public void start() throws Exception
	{
		GraphRequest.REQUESTS.clear(); // Facebook's servers hold no request yet
		activity = Game.play();
	}

	private String send(String to) throws Exception
	{
		// Only the recipients vary between calls; "gift42" is the data that a loaded request must
		// carry back.
		activity.sendFacebookRequest("gem", 1, "send", to, "gift42", "Gift", "For you");
		JSONObject message = new JSONObject(Game.last("IOSCallNetworkSendGift"));
		// A successful send yields its request id; any other answer is returned whole so the test
		// can compare it.
		return message.has("data") ? message.getJSONObject("data").getString("requestId") : message.toString();
	}

	/** The engine calls these private methods through JNI. */
	private String callPrivate(String name, String id, String answer) throws Exception
	{
		Method method = MainActivity.class.getDeclaredMethod(name, String.class);
		// setAccessible is needed because the methods are private; an exception thrown inside one
		// surfaces as InvocationTargetException.
		method.setAccessible(true);
		method.invoke(activity, id);
		return Game.last(answer);
	}

	private String check()
	{
		activity.checkFacebookRequest();
		return Game.last("IOSCallNetworkCheckGifts");
	}

	private String events()
	{
		return ShadowLog.getLogsForTag("AppEventsLogger").stream().map(item -> item.msg).collect(Collectors.joining("|"));
	}

	@Test
	public void sendGift() throws Exception
	{
		String id = send("101,102");
		// The recipients "101,102" come back split into a userIds array.
		assertEquals("{\"data\":{\"requestId\":\"" + id + "\",\"userIds\":[\"101\",\"102\"]}}", Game.last("IOSCallNetworkSendGift"));
		// An empty recipient list counts as a cancelled send.
		assertEquals("{\"status\":\"cancel\"}", send(""));
	}

	@Test
	public void checkGifts() throws Exception
	{
		// With no requests sent, the data is empty.
		assertEquals("{\"data\":\"\"}", check());
		String first = send("101"), second = send("102");
		// Ids are comma-joined in the order they were sent.
		assertEquals("{\"data\":\"" + first + "," + second + "\"}", check());
	}

	@Test
	public void loadRequest() throws Exception
	{
		String id = send("101");
		JSONObject request = new JSONObject(callPrivate("getFacebookRequestData", id, "IOSCallNetworkLoadRequest"));
		// A loaded request has an id, a recipient and data, and no status field.
		assertEquals(id + " 101 gift42 false", request.get("id") + " " + request.get("to") + " " + request.get("data") + " " + request.has("status"));
		// An id that was never sent gives an error status.
		assertEquals("{\"status\":\"error\"}", callPrivate("getFacebookRequestData", "404", "IOSCallNetworkLoadRequest"));
	}

	@Test
	public void removeRequest() throws Exception
	{
		String id = send("101");
		assertEquals("{\"data\":\"" + id + "\"}", callPrivate("removeFacebookRequest", id, "IOSCallNetworkDeleteRequest"));
		assertEquals("{\"data\":\"\"}", check());
		// Removing the same id again still echoes it but adds an error status.
		assertEquals("{\"data\":\"" + id + "\",\"status\":\"error\"}", callPrivate("removeFacebookRequest", id, "IOSCallNetworkDeleteRequest"));
	}

	@Test
	public void appEvents()
	{
		activity.facebookRegistrationComplete();
		activity.facebookTutorialComplete();
		// The launch has already logged app activation before the two events asked for here.
		assertEquals("event fb_mobile_activate_app|activate com.my.evolution|event fb_mobile_complete_registration|event fb_mobile_tutorial_completion", events());
	}

	@Test
	public void largePurchase()
	{
		MRGSBilling.getInstance().addProduct("yen", "¥3,000", "JPY", 3000000000L, "Gems", "A big bag");
		MRGSBilling.getInstance().setNextPurchasePaid();
		activity.buyProduct("yen");
		Game.idle();
		// The long is above int range, yet the last event must read 3000 JPY.
		assertTrue(events(), events().endsWith("|purchase 3000 JPY"));
	}
}
