package com.norlanex.unity;

import android.app.Activity;
import android.util.Log;

import com.norlanex.link.common.AimingLinkConfig;
import com.norlanex.link.purchase.LicenseKeyDecrypt;
import com.norlanex.link.purchase.util.IabHelper;
import com.norlanex.link.purchase.util.IabResult;
import com.norlanex.link.purchase.util.Inventory;
import com.norlanex.link.purchase.util.Purchase;

import java.util.List;

/**
 * Consumes every purchase owned on Google Play and reports each outcome to a ConsumeListener.
 */
public class LinkUtility {
    IabHelper mHelper;
    Activity  mActivity;

    /**
     * Must be non-null, because the inventory and consume callbacks call it without a check.
     */
    ConsumeListener mConsumeListener = null;

    String TAG = "LinkUtility";

    public LinkUtility(final Activity  activity, final ConsumeListener consumeListener) {
        mActivity = activity;
        mConsumeListener = consumeListener;

        // Get encryped key
        String encryptedPublicKey = AimingLinkConfig.getInstance().getBase64PublicKey();

        // Get Google Play Aplication public key.
        String base64EncodedPublicKey = LicenseKeyDecrypt.decodePublicLicenseKey(encryptedPublicKey);

        // Create IabHelper with decrypted public key
        Log.d(TAG, "Creating IAB helper.");
        // The helper is built from the decoded key, so decoding must come before this line.
        mHelper = new IabHelper(activity, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        // Initialize In-app billing
        Log.d(TAG, "Starting setup.");
        // Setup runs asynchronously, so the constructor returns before billing is ready.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                // A failed setup is only logged. Nothing is reported to the ConsumeListener.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.d(TAG, "Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) {
                    // finalize clears mHelper, so late callbacks must stop here instead of using a
                    // disposed helper.
                    Log.d(TAG, "helper disposed");
                    return;
                }

                // IAB is fully set up.
                Log.d(TAG, "Initial inventory query finished; enabling main UI.");
            }
        });
    }

    /**
     * Disposes the helper when this object is collected and nulls it, so pending callbacks return
     * early.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            super.finalize();
        } finally {
            if (mHelper != null) {
                mHelper.dispose();
                mHelper = null;
            }
        }
    }

    /**
     * Called once with "no consume item" for both arguments when nothing is owned. Otherwise it is
     * called once per purchase with "consume success" or "consume failure".
     */
    public interface ConsumeListener {
        void onConsumeResult(String sku, String message);
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // return if shutted down
            if (mHelper == null) return;

            // return if failed.
            if (result.isFailure()) {
                return;
            }

            // if purchased item exists, start consuming purchased item.
            List<Purchase> purchases = inventory.getAllPurchases();
            // With an empty inventory nothing is consumed, and the listener gets a single "no
            // consume item" call.
            if (purchases.size() == 0)
            {
                Log.d(TAG, "Force Consume item not exist!");
                mConsumeListener.onConsumeResult("no consume item", "no consume item");
                return;
            }

            for (Purchase p : purchases)
            {
                if (p == null) continue;

                Log.d(TAG, "We have " + p.getSku() + ". Consuming it.");
            }

            // Consume all items at once.
            mHelper.consumeAsync(purchases, mConsumeMultiFinishedListener);
        }
    };

    // Reports the consume result of each purchase to the listener
    IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
        @Override
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
            if (mHelper == null) return;

            // Assumes results line up index by index with purchases and have the same length.
            for (int i = 0; i < purchases.size(); i++) {
                Purchase p = purchases.get(i);
                IabResult result = results.get(i);

                // if consumed succesfully
                if (result.isSuccess()) {
                    Log.d(TAG, "FORCE CONSUME SUCCESS " + p.getSku());
                    mConsumeListener.onConsumeResult(p.getSku(), "consume success");
                } else {
                    Log.d(TAG, "FORCE CONSUME FAILED " + p.getSku());
                    mConsumeListener.onConsumeResult(p.getSku(), "consume failure");
                }
            }
        }
    };


    public void forceConsumePurchasedItem() {
        Log.d(TAG, "------ queryInventoryAsync");
        try
        {
            // The query is posted to the UI thread, so this method returns before the inventory
            // arrives.
            mActivity.runOnUiThread(new Runnable(){
                @Override
                public void run()
                {
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            });
        }
        catch (Exception ex)
        {
            // Only catches failures while posting the runnable. Exceptions thrown later inside
            // run() are not caught here.
            Log.e(TAG, "----- queryInventoryAsync error occured.", ex);
        }
        // Logged right after posting, before the inventory query has finished.
        Log.d(TAG, "------ /queryInventoryAsync");
    }

}
