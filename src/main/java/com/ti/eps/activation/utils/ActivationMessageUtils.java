package com.ti.eps.activation.utils;

import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

/**
 * Looks messages up in the resource bundles loaded so far. The strings bundle is loaded when the
 * class loads, because static initialisers look messages up before any loadBundle call.
 */
public class ActivationMessageUtils {

    private static final Logger LOG = Logger.getLogger(ActivationMessageUtils.class.getName());

    /** Returned for a key that no loaded bundle holds; callers test for it. */
    public static final String MISSING = "###";

    private static final String STRINGS_BUNDLE = "com.ti.eps.activation.ui.res.strings";

    private static final List<ResourceBundle> bundles = new CopyOnWriteArrayList<ResourceBundle>();

    static {
        loadBundle(STRINGS_BUNDLE);
    }

    /**
     * Adds the bundle to those searched, in the current default locale. Loading a bundle again
     * replaces the earlier copy.
     * 
     * @param bundleName
     *            base name of the bundle, e.g. com.ti.eps.activation.slas-versions
     */
    public static void loadBundle(String bundleName) {
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(bundleName);
            for (ResourceBundle b : bundles) {
                if (b.getBaseBundleName().equals(bundle.getBaseBundleName())) {
                    bundles.remove(b);
                }
            }
            bundles.add(bundle);
        } catch (MissingResourceException mre) {
            LOG.severe("Cannot load the resource bundle " + bundleName);
        }
    }

    /**
     * @return the message of the first loaded bundle holding the key, or "###" when none does
     */
    public static String lookupMessage(String key) {
        for (ResourceBundle bundle : bundles) {
            if (bundle.containsKey(key)) {
                return bundle.getString(key);
            }
        }
        LOG.fine("No message for key " + key);
        return MISSING;
    }
}
