/*
 * Replaces parts of VpnService.Builder in Robolectric tests. The string overloads of addAddress
 * and addRoute resolve the string with InetAddress.getByName and pass it to the real builder's
 * InetAddress overloads. addDisallowedApplication records package names in a shared static list.
 * establish returns a read-write descriptor on a new temporary file.
 */
package com.garnoza.lib.v2ray;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/** Test host: the device's VpnService.Builder, which Robolectric leaves incomplete. */
@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    /**
     * Static and never cleared here, so names pile up across builders and tests in one JVM unless
     * a test empties it.
     */
    public static final List<String> DISALLOWED_APPS = new ArrayList<>();
    @RealObject
    private VpnService.Builder builder;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) throws IOException {
        return builder.addAddress(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) throws IOException {
        return builder.addRoute(InetAddress.getByName(address), prefixLength);
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        // Throws NameNotFoundException for a package the test application's PackageManager does
        // not know, so an unknown name is never recorded.
        RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(packageName, 0);
        DISALLOWED_APPS.add(packageName);
        return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        // Each call creates its own file, named with the prefix "tun" and the default ".tmp"
        // suffix.
        return ParcelFileDescriptor.open(File.createTempFile("tun", null), ParcelFileDescriptor.MODE_READ_WRITE);
    }
}
