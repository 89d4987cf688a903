// Stand-in for the MRGS SDK's billing over Google Play: an in-memory catalogue. Every purchase is
// left unpaid unless a test's call pays the next one.
package games.my.mrgs.billing;

import android.os.Handler;
import android.os.Looper;

import games.my.mrgs.MRGSError;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class MRGSBilling
{
	private static final MRGSBilling sInstance = new MRGSBilling();
	private final Map<String, MRGSBillingProduct> mCatalogue = new HashMap<String, MRGSBillingProduct>();
	private MRGSBillingDelegate mDelegate;
	private boolean mNextPurchasePaid;

	public static MRGSBilling getInstance()
	{
		return sInstance;
	}

	public String getBillingName()
	{
		return "google";
	}

	public void setDelegate(MRGSBillingDelegate delegate)
	{
		mDelegate = delegate;
	}

	/** Test-only: the store sells this product (a new one of the same sku replaces it). */
	public void addProduct(String sku, String price, String currency, long priceMicros, String title, String description)
	{
		mCatalogue.put(sku, new MRGSBillingProduct(sku, price, currency, priceMicros, title, description));
	}

	/** Test-only: the player pays for the next purchase. */
	public void setNextPurchasePaid()
	{
		mNextPurchasePaid = true;
	}

	/** Answers with the requested products the catalogue holds, in the order asked. */
	public void requestProductsInfo(MRGSBillingEntities.MRGSBankProductsRequest request)
	{
		final MRGSBillingEntities.MRGSBankProductsResponse response = new MRGSBillingEntities.MRGSBankProductsResponse();
		for (String sku : request.mSkus)
		{
			if (mCatalogue.containsKey(sku))
				response.mValidItems.add(mCatalogue.get(sku));
		}
		post(new Runnable()
		{
			public void run()
			{
				mDelegate.onReceiveProductsResponse(response);
			}
		});
	}

	public void buyItem(String sku)
	{
		MRGSBillingProduct item = mCatalogue.get(sku);
		final boolean paid = mNextPurchasePaid && item != null;
		mNextPurchasePaid = false;
		MRGSError error = null;
		if (item == null)
			error = new MRGSError(4, "Item unavailable: " + sku);
		else if (!paid)
			error = new MRGSError(6, "Payment not completed");
		final MRGSBillingEntities.MRGSBankPurchaseResult result = new MRGSBillingEntities.MRGSBankPurchaseResult(item,
				paid ? new MRGSBillingEntities.MRGSBankTransaction("GPA." + UUID.randomUUID()) : null, error);
		post(new Runnable()
		{
			public void run()
			{
				if (paid)
					mDelegate.onReceiveSuccessfulPurchase(result);
				else
					mDelegate.onReceiveFailedPurchase(result);
			}
		});
	}

	/** Nothing stays owned: every paid purchase was handed over when made. */
	public void restoreTransaction()
	{
		post(new Runnable()
		{
			public void run()
			{
				mDelegate.onTransactionsRestoreCompleted();
			}
		});
	}

	private static void post(Runnable task)
	{
		new Handler(Looper.getMainLooper()).post(task);
	}
}
