// Stand-in for the MRGS SDK's billing entities: a products request, its response and a purchase result.
package games.my.mrgs.billing;

import games.my.mrgs.MRGSError;

import java.util.ArrayList;
import java.util.List;

public final class MRGSBillingEntities
{
	private MRGSBillingEntities() {}

	public static class MRGSBankProductsRequest
	{
		final List<String> mSkus = new ArrayList<String>();

		/** Adds skus of one type ("cons", "noncons"); this store sells every type alike. */
		public void add(List<String> skus, String type)
		{
			mSkus.addAll(skus);
		}
	}

	public static class MRGSBankProductsResponse
	{
		final List<MRGSBillingProduct> mValidItems = new ArrayList<MRGSBillingProduct>();

		/** The requested products the store sells. */
		public List<MRGSBillingProduct> getValidItems()
		{
			return mValidItems;
		}
	}

	public static class MRGSBankTransaction
	{
		private final String mTransactionId;

		MRGSBankTransaction(String transactionId)
		{
			mTransactionId = transactionId;
		}

		public String getTransactionId()
		{
			return mTransactionId;
		}
	}

	public static class MRGSBankPurchaseResult
	{
		private final MRGSBillingProduct mItem;
		private final MRGSBankTransaction mTransaction;
		private final MRGSError mError;

		MRGSBankPurchaseResult(MRGSBillingProduct item, MRGSBankTransaction transaction, MRGSError error)
		{
			mItem = item;
			mTransaction = transaction;
			mError = error;
		}

		public MRGSBillingProduct getPurchaseItem()
		{
			return mItem;
		}

		/** Null when the purchase failed. */
		public MRGSBankTransaction getTransaction()
		{
			return mTransaction;
		}

		/** The game gives no payload with its purchases. */
		public String getDeveloperPayload()
		{
			return "";
		}

		/** Null when the purchase was paid. */
		public MRGSError getError()
		{
			return mError;
		}
	}
}
