// Stand-in host side of Google Play billing: answers the app's bind with the stand-in store (see below).
package com.android.vending.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import org.robolectric.RuntimeEnvironment;

/**
 * Test-host side of the Google Play billing stand-in (see IInAppBillingService): makes a fresh
 * stand-in store answer the app's bind of Play's billing service (action
 * com.android.vending.billing.InAppBillingService.BIND in package com.android.vending), as an
 * installed Play store would, through Robolectric's package manager and bindService shadows.
 * Without it the bind finds no service and IabHelper reports START_SETUP_BILLING_SERVICE_NOT_FOUND.
 */
public class BillingServiceHost {
    public static IInAppBillingService.Stub.Store install() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        ComponentName name = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = name.getPackageName();
        info.serviceInfo.name = name.getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
        // A fresh store on each install, so purchases owned before are gone, unlike Play, which
        // keeps them.
        IInAppBillingService.Stub.Store store = new IInAppBillingService.Stub.Store();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, store);
        return store;
    }
}
