// Stand-in for the MRGS SDK's store product: what the store tells of one item of its catalogue.
package games.my.mrgs.billing;

public class MRGSBillingProduct
{
	private final String mSku, mPrice, mCurrency, mTitle, mDescription;
	private final long mPriceMicros;

	MRGSBillingProduct(String sku, String price, String currency, long priceMicros, String title, String description)
	{
		mSku = sku;
		mPrice = price;
		mCurrency = currency;
		mPriceMicros = priceMicros;
		mTitle = title;
		mDescription = description;
	}

	public String getSku()
	{
		return mSku;
	}

	/** The store's price text, e.g. "4,99 €". */
	public String getPrice()
	{
		return mPrice;
	}

	/** The ISO 4217 code, e.g. "EUR". */
	public String getCurrency()
	{
		return mCurrency;
	}

	/** The price in millionths of the currency unit, a Long. */
	public Object getPriceMicros()
	{
		return mPriceMicros;
	}

	public String getTitle()
	{
		return mTitle;
	}

	public String getDescription()
	{
		return mDescription;
	}
}
