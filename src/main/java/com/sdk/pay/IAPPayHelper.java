/*
 * Maps the game's product identifiers to billing codes and hands purchases to the main activity.
 * Five parallel arrays share one index, so entry i of each describes the same product, and the
 * parse helpers scan s_IAP_ID_ORI linearly and read the matching slot. init must store the
 * activity before pay runs; pay posts to the activity's UI thread and passes only the mapped code
 * to payItem, while name, description and price are just logged.
 */
package com.sdk.pay;

import android.util.Log;

import com.game.persue.AppActivity;

public class IAPPayHelper {
	private static IAPPayHelper      s_IAPPayHelper        = null;
	private static AppActivity       s_context;

	/**
	 * Index order matters: "com.zqb.jump.0.coin.0.99" sits at index 2, so it maps to
	 * "30001012042303" with price 6.
	 */
	public static String[] s_IAP_ID_ORI       =  {"com.zqb.jump.11.coin.0.99","com.zqb.jump.12.coin.0.99","com.zqb.jump.0.coin.0.99","com.zqb.jump.13.coin.1.99","com.zqb.jump.16.coin.3.33","com.zqb.jump.1.coin.4.99", "com.zqb.jump.15.gift" ,"com.zqb.jump.3.gift"};
	public static final String[] s_IAP_ID_NEW       =  {"30001012042301","30001012042302","30001012042303","30001012042304","30001012042305","30001012042306","30001012042307","30001012042308"};
	public static final String[] s_IAP_DES         =  {"1元购买10宝石","3元购买30宝石","6元购买60宝石","10元购买120宝石","20元购买240宝石","30元购买375宝石","0.1元购买10宝石","15元购买200宝石150体力"};
	public static final String[] s_IAP_NAME        =  {"几颗宝石","少量宝石","一包宝石","一袋宝石","小箱宝石","大箱宝石","新手礼包","优惠大礼包"};
	public static final int[] 	 s_IAP_PRICE       =  {1,3,6,10,20,30,1,15};
	/**
	 * Bound for every lookup loop; it equals the length of each array.
	 */
	public static final int s_IAP_ID_COUNT 			=  8;

	public static IAPPayHelper getInstance()
	{
		if(s_IAPPayHelper == null)
		{
			s_IAPPayHelper = new IAPPayHelper();
		}		

		return s_IAPPayHelper;
	}

	private String parseIAPDesc(String id)
	{
		for (int i = 0; i < s_IAP_ID_COUNT; i++) 
		{
			if(id.equals(s_IAP_ID_ORI[i]))
				return s_IAP_DES[i];
		}
		return null;
	}

	/**
	 * An unknown id returns null here, and pay passes that null on to payItem.
	 */
	private String parseIAPID(String id)
	{
		for (int i = 0; i < s_IAP_ID_COUNT; i++) 
		{
			if(id.equals(s_IAP_ID_ORI[i]))
				return s_IAP_ID_NEW[i];
		}
		return null;
	}

	private String parseIAPName(String id)
	{
		for (int i = 0; i < s_IAP_ID_COUNT; i++) 
		{
			if(id.equals(s_IAP_ID_ORI[i]))
				return s_IAP_NAME[i];
		}
		return null;
	}

	/**
	 * An unknown id gives 0 instead of an error.
	 */
	private int parseIAPPrice(String id)
	{
		for (int i = 0; i < s_IAP_ID_COUNT; i++) 
		{
			if(id.equals(s_IAP_ID_ORI[i]))
				return s_IAP_PRICE[i];
		}
		return 0;
	}
	
	public void init( AppActivity context )
	{
		s_context = context;
	}

	public void pay( final String identifier )
	{
		s_context.runOnUiThread(new Runnable() {
	        public void run() {
				try
				{
					// A null identifier throws in equals and lands in the catch below, which only
					// prints the stack trace.
					String id = parseIAPID(identifier);
					String name = parseIAPName(identifier);
					String des = parseIAPDesc(identifier);
					int price = parseIAPPrice(identifier);

					Log.i("IAP", "doBilling id = " + id + ", identifier = " + identifier + ", name = "+ name + ", des = "+ des + ", price = "+ price);

					s_context.payItem(id);
					
				} catch (Exception e) {
		            e.printStackTrace();
		        } 

	        }
	    });
	}

	
}
