// Stand-in for the MRGS SDK's billing delegate: the store's answers to the game.
package games.my.mrgs.billing;

public interface MRGSBillingDelegate
{
	void onReceiveProductsResponse(MRGSBillingEntities.MRGSBankProductsResponse response);

	void onReceiveProductsError(MRGSBillingEntities.MRGSBankProductsResponse error);

	void onReceiveSuccessfulPurchase(MRGSBillingEntities.MRGSBankPurchaseResult result);

	void onReceivePendingPurchase(MRGSBillingEntities.MRGSBankPurchaseResult result);

	void onReceiveFailedPurchase(MRGSBillingEntities.MRGSBankPurchaseResult result);

	void onReceiveCancelledPurchase(MRGSBillingEntities.MRGSBankPurchaseResult result);

	void onTransactionsRestoreCompleted();
}
