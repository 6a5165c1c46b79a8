/*
 * Resolves resource ids of the host app by reflection on its generated R class, whose name is
 * supplied at run time, and reads the market element of its market.xml resource. loadResources
 * walks the nested classes of R and wraps drawable, id, layout, xml and anim in ResourceType
 * objects, whose getResourceId reads a static int field by name. It calls readMarketXml as soon as
 * the xml class is seen. The single shared instance from getInstance then serves affCode, version
 * and channelId to CnEnvironment.initialize.
 */
package com.ralnevan.android.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;

import com.ralnevan.android.utils.Log2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class manages loading of the dynamic resources for different versions of the various consumers. Ngcore needs resource
 * ids of different drawables, views, and layouts that are different for different consumers. This class looks up the
 * consumer's R class by reflection and resolves the resource ids specific to the consumer.
 * 
 * NOTE: This class is an helper class for CN version.
 * 
 */
public final class CnResourceLocator {

    /**
     * Must run before CnEnvironment.initialize, which reads the market values. The activity is
     * stored first because readMarketXml, reached partway through the loop, needs its context.
     */
    public void loadResources(Activity activity, String rClassName)
            throws PackageManager.NameNotFoundException, ClassNotFoundException, XmlPullParserException,
            IOException {
        this.activity = activity;
        this.resourceClass = Class.forName(rClassName);

        // getting class belonging to this class
        java.lang.Class<?>[] classes = resourceClass.getClasses();
        // Each flag records that one required nested class was seen; all five must be true after
        // the loop.
        boolean drawableFound = false, idFound = false, layoutFound = false, xmlFound = false, animFound = false;

        // iterating over class array
        for (int count = 0, noOfClasses = classes.length; count < noOfClasses; count++) {

            String className = classes[count].getSimpleName();
            Log2.debug("GetActivityResource", "----------Class Name:" + className);
            if ("drawable".equals(className)) {
                this.drawableType = new ResourceType();
                this.drawableType.setResourceClass(classes[count]);
                drawableFound = true;
            } else if ("id".equals(className)) {
                this.idType = new ResourceType();
                this.idType.setResourceClass(classes[count]);
                idFound = true;
            }
            // Look for layout class
            else if ("layout".equals(className)) {
                this.layoutType = new ResourceType();
                this.layoutType.setResourceClass(classes[count]);
                layoutFound = true;
            }
            // Look for xml class
            else if ("xml".equals(className)) {
                this.xmlType = new ResourceType();
                this.xmlType.setResourceClass(classes[count]);
                // Called right after xmlType is set because readMarketXml looks up the market id
                // through it; a parse error here propagates out of loadResources.
                readMarketXml();
                xmlFound = true;
            }
            // Look for anim class
            else if ("anim".equals(className)) {
                this.animType = new ResourceType();
                this.animType.setResourceClass(classes[count]);
                animFound = true;
            }
        }
        // Checked only after the loop, so resource types and market values already found stay set
        // even when this throws.
        if (!drawableFound || !idFound || !layoutFound || !xmlFound || !animFound) {
            throw new ClassNotFoundException("Reqired " + "Class not specified");
        }
    }

    /** Singleton object instance */
    private static CnResourceLocator instance = null;

    /** Resource class fetched from the consumer side */
    private Class resourceClass = null;

    /** Parent activity for the resource fetched from the consumer side */
    private Activity activity;

    // Resource types fetched from the consumer
    public ResourceType drawableType;
    public ResourceType idType;
    public ResourceType layoutType;
    public ResourceType animType;
    public ResourceType xmlType;

    // Values read from market.xml
    private String     affCode;
    private String     version;
    private String     channelId;

    /**
     * Utility method to get singleton object
     */
    public static CnResourceLocator getInstance() {
        // Created on the first call; every later call returns the same object, so all callers
        // share its fields.
        if (instance == null) {
            instance = new CnResourceLocator();
        }
        return instance;
    }

    public String getAffCode() {
        return affCode;
    }

    public String getVersion() {
        return version;
    }

    public String getChannelId() {
        return channelId;
    }

    private void readMarketXml() throws XmlPullParserException, IOException {
        // Resource id of the xml resource named market, or -1 if the R.xml class has no such
        // field.
        int tmpResourceId = xmlType.getResourceId("market");
        Context context = activity.getApplicationContext();
        XmlResourceParser xrp = context.getResources().getXml(tmpResourceId);
        // Walks parser events until the first market start tag, copies its three attributes and
        // stops. Attributes absent from the tag come back null, and if the document has no market
        // tag the three fields stay unchanged.
        while (xrp.getEventType() != XmlPullParser.END_DOCUMENT) {
            if (xrp.getEventType() == XmlPullParser.START_TAG) {
                if (xrp.getName().equals("market")) {
                    affCode = xrp.getAttributeValue(null, "affcode");
                    version = xrp.getAttributeValue(null, "version");
                    channelId = xrp.getAttributeValue(null, "channelid");
                    break;
                }
            }
            xrp.next();
        }
        // Reached both after the break and at the end of the document, so the parser is closed on
        // every path that does not throw.
        xrp.close();
    }

    /**
     * This class utility class to get the resource ids
     */
    public final class ResourceType {
        /**
         * Nested R class, such as R.layout, whose static fields hold the ids.
         */
        private Class resourceClass;

        /**
         * Set the class name to fetch resource id from
         */
        final void setResourceClass(Class clazz) {
            this.resourceClass = clazz;
        }

        /**
         * Utility method to get the resource id corresponding to the resource name
         */
        public int getResourceId(String resourceName) {
            // Stays -1 whenever the lookup fails, including when setResourceClass was never
            // called, because the resulting exception is caught below.
            int retVal = -1;
            try {
                // Reads the public static int field with the given name; Field.get ignores its
                // argument for a static field, so passing the class works.
                retVal = (Integer) (resourceClass.getField(resourceName).get(resourceClass));
            } catch (IllegalArgumentException illegalArgEx) {
                illegalArgEx.printStackTrace();
            } catch (SecurityException securityEx) {
                securityEx.printStackTrace();
            } catch (IllegalAccessException illegalAccExc) {
                illegalAccExc.printStackTrace();
            } catch (NoSuchFieldException fieldExc) {
                fieldExc.printStackTrace();
            } catch (Throwable throwable) {
                // any other failure leaves the id at -1
            }
            return retVal;
        }
    }
}
