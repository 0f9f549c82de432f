// Stand-in for the watch and its accessory framework: the app's service profiles, read as the
// framework reads them - the XML files that the manifest's "AccessoryServicesLocation" meta-data
// names (on the application, and on a service of the app for the part that runs in it), each
// <serviceProfile> with its id, name, role, version, serviceImpl (the agent class) and
// <serviceChannel id>s. The framework creates only the agents declared there, and the watch finds
// an agent by its profile id.
package com.samsung.android.sdk.accessory;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

final class ServiceProfiles {
    private static final String LOCATION = "AccessoryServicesLocation";

    /** One declared service: the watch reaches the agent class serviceImpl by the profile id. */
    static final class Profile {
        final String id;
        final String name;
        final String role;
        final String version;
        final String serviceImpl;
        final List<Integer> channels = new ArrayList<>();

        Profile(String id, String name, String role, String version, String serviceImpl) {
            this.id = id;
            this.name = name;
            this.role = role;
            this.version = version;
            this.serviceImpl = serviceImpl;
        }
    }

    private ServiceProfiles() {
    }

    /** The profile with that id, or null when the app declares none. */
    static Profile byId(Context context, String id) {
        for (Profile p : all(context)) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** The profile whose serviceImpl is that agent class, or null when the app declares none. */
    static Profile byAgent(Context context, String agentClassName) {
        for (Profile p : all(context)) {
            if (p.serviceImpl.equals(agentClassName)) {
                return p;
            }
        }
        return null;
    }

    private static List<Profile> all(Context context) {
        List<Bundle> metaData = new ArrayList<>();
        String pkg = context.getPackageName();
        try {
            PackageManager pm = context.getPackageManager();
            metaData.add(pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA).metaData);
            PackageInfo info = pm.getPackageInfo(pkg, PackageManager.GET_SERVICES | PackageManager.GET_META_DATA);
            if (info.services != null) {
                for (ServiceInfo s : info.services) {
                    metaData.add(s.metaData);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(pkg + " is not installed", e);
        }
        List<Profile> profiles = new ArrayList<>();
        for (Bundle b : metaData) {
            String location = b == null ? null : b.getString(LOCATION);
            if (location != null) {
                read(context, location, profiles);
            }
        }
        return profiles;
    }

    /** Reads the profiles of one file, named as "/res/xml/<name>.xml". */
    private static void read(Context context, String location, List<Profile> into) {
        String name = location.substring(location.lastIndexOf('/') + 1).replaceFirst("\\.xml$", "");
        int id = context.getResources().getIdentifier(name, "xml", context.getPackageName());
        if (id == 0) {
            throw new IllegalStateException("no service profile file " + location);
        }
        try (XmlResourceParser parser = context.getResources().getXml(id)) {
            Profile current = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("serviceProfile".equals(parser.getName())) {
                    current = new Profile(parser.getAttributeValue(null, "id"), parser.getAttributeValue(null, "name"),
                            parser.getAttributeValue(null, "role"), parser.getAttributeValue(null, "version"),
                            parser.getAttributeValue(null, "serviceImpl"));
                    into.add(current);
                } else if ("serviceChannel".equals(parser.getName()) && current != null) {
                    current.channels.add(Integer.parseInt(parser.getAttributeValue(null, "id")));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("unreadable service profile file " + location, e);
        }
    }
}
