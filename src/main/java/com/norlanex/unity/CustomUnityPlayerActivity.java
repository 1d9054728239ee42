/*
 * Unity player activity that forwards incoming deep-link URLs to AimingLinkDeepLink and drives the
 * lifecycle of the purchase bridges registered with it through addPurchaseBridge.
 */
package com.norlanex.unity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.norlanex.link.deeplink.AimingLinkDeepLink;
import com.norlanex.link.purchase.service.AimingLinkPurchaseBridge;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class CustomUnityPlayerActivity extends UnityPlayerActivity {
    private final Set<AimingLinkPurchaseBridge> purchaseBridges;

    public CustomUnityPlayerActivity() {
        super();
        this.purchaseBridges = new HashSet<>();
    }

    /**
     * Called from both onCreate and onNewIntent so links arrive whether they start the activity or
     * reach one already running; intents without data are ignored.
     */
    private void processDeepLink(Intent intent) {
        Uri deepLink = intent.getData();
        if (deepLink != null) {
            AimingLinkDeepLink.onAcceptUrl(deepLink.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        processDeepLink(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processDeepLink(intent);
    }

    public void addPurchaseBridge(AimingLinkPurchaseBridge bridge) {
        purchaseBridges.add(bridge);
    }

    @Override
    public void onResume() {
        for (AimingLinkPurchaseBridge bridge : this.purchaseBridges) {
            // Bridges resume their sessions before Unity's own onResume runs.
            bridge.onResume(this);
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        Iterator<AimingLinkPurchaseBridge> iterator = this.purchaseBridges.iterator();
        while (iterator.hasNext()) {
            // A bridge is dropped only when its onDestroy reports no sessions left; removing
            // through the iterator avoids modifying the set while iterating it.
            if (iterator.next().onDestroy(this)) {
                iterator.remove();
            }
        }
        super.onDestroy();
    }
}
