package app.launcher;

import android.content.ContentValues;
import android.content.Context;

import com.zenvolio.mobilemd.ApplicationMobileMD;

import com.google.common.io.Closer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Responsible for parsing the APN file and providing an up-to-date list of APNs for the current
 * network.
 */
public final class ApnDatabase {
    private static String LOG_TAG = "GoldenSettingParser";
    private static final ApnDatabase INSTANCE = new ApnDatabase();

    /**
     * Resolved once when the singleton is built; getApns compares against these to decide whether
     * the cached list can be reused.
     */
    private  String defaultMcc= ApnManager.getInstance().getSimMcc();

    private String defaultMnc= ApnManager.getInstance().getSimMnc();

   /**
    * Holds only the SIM operator's entries; lookups for a different operator are not kept.
    */
   private  ArrayList<ContentValues> apnList;

    /**
     * Return the APN database singleton.
     *
     * @return APN list singleton
     */
    public static ApnDatabase getInstance() {

        return INSTANCE;
    }

    /**
     * Parses the APN file during class initialisation, so the first getInstance call pays for
     * reading and parsing it.
     */
    private ApnDatabase() {
        apnList = loadApns(defaultMcc, defaultMnc);
    }

    /**
     * Returns an empty list, never null, when the file is missing or cannot be parsed; the parser
     * fills the list in place.
     */
    private static ArrayList<ContentValues> loadApns(String mcc, String mnc)
    {
        ArrayList<ContentValues> apns = new ArrayList<ContentValues>();
        ApnParser.readApns(mcc, mnc, apns);
        Logger.i(LOG_TAG,apns.toString());
        return apns;
    }

    /**
     * Reuses the cached list only for the SIM's own MCC and MNC, compared case-insensitively; any
     * other pair reloads from the file without replacing the cache.
     */
    private   ArrayList<ContentValues> getApns(String mcc, String mnc)
    {
        if(defaultMcc.equalsIgnoreCase(mcc) && defaultMnc.equalsIgnoreCase(mnc))
        {
            return apnList;
        }
        else
        {
            return loadApns(mcc, mnc);
        }
    }

    /**
     * Synchronized because apnList is shared. MMS-only entries are left out,
     * so the result may be empty even when the operator has entries.
     */
    public synchronized String[] getApnNames(String mcc, String mnc) {
        ArrayList<ContentValues> apns = getApns(mcc, mnc);
        List<String> apnNames = new ArrayList<String>();

            for (ContentValues apn : apns) {
                if (mcc.equalsIgnoreCase(apn.getAsString("mcc")) && mnc.equalsIgnoreCase(apn.getAsString("mnc")) && !"mms".equalsIgnoreCase(apn.getAsString("type")))
                apnNames.add(apn.getAsString("name"));
            }
            Logger.i(LOG_TAG, apnNames.toString());

        return apnNames.toArray(new String[0]);
    }


    /**
     * Marks the matching entry with preferredapn=true on the cached ContentValues itself, so the
     * mark persists in apnList and later callers see it. Marks on the operator's other entries
     * are cleared, so only one entry stays marked.
     */
    public synchronized ArrayList<ContentValues> getPreferredApns(String name, String mcc, String mnc) {
        ArrayList<ContentValues> apns = getApns(mcc, mnc);
        ArrayList<ContentValues> apnValues = new ArrayList<ContentValues>();

            for (ContentValues apn : apns) {
                if (mcc.equalsIgnoreCase(apn.getAsString("mcc")) && mnc.equalsIgnoreCase(apn.getAsString("mnc"))) {
                    apnValues.add(apn);
                    if (name.equalsIgnoreCase(apn.getAsString("name"))) {

                        // Stored as the string "true", not a boolean.
                        apn.put("preferredapn", "true");

                    } else {
                        apn.remove("preferredapn");
                    }
                }
            }
            Logger.i(LOG_TAG, apnValues.toString());

        return apnValues;

    }

    /**
     * Parser for the APN file.
     */

    static final class ApnParser {

        /**
         * Parse a single APN from within a list of APNs. This should be called after a START_TAG
         * event for &lt;apn&gt; has fired.
         *
         * @param parser The XML parser to use
         * @return An APN, or null if the current tag is not an apn tag
         */
        private static ContentValues parseApn(XmlPullParser parser) {
            // Returning null here also ends the loop in readApnsForOperator, so the first non-apn
            // tag stops parsing.
            if (!"apn".equals(parser.getName())) {
                return null;
            }

            ContentValues values = new ContentValues();
            String mcc = parser.getAttributeValue(null, "mcc");
            String mnc = parser.getAttributeValue(null, "mnc");
            // Holds the two codes joined, for example mcc 310 and mnc 260 give numeric 310260. A
            // missing attribute is joined as the text null.
            values.put("numeric", mcc + mnc);
            values.put("mcc", mcc);
            values.put("mnc", mnc);
            values.put("name", parser.getAttributeValue(null, "carrier"));
            values.put("apn", parser.getAttributeValue(null, "apn"));
            values.put("user", parser.getAttributeValue(null, "user"));
            values.put("server", parser.getAttributeValue(null, "server"));
            values.put("password", parser.getAttributeValue(null, "password"));


            // These optional fields are stored only when present, so absent keys stay absent
            // rather than holding null.
            String proxy = parser.getAttributeValue(null, "proxy");
            if (proxy != null) {
                values.put("proxy", proxy);
            }
            String port = parser.getAttributeValue(null, "port");
            if (port != null) {
                values.put("port", port);
            }
            String mmsproxy = parser.getAttributeValue(null, "mmsproxy");
            if (mmsproxy != null) {
                values.put("mmsproxy", mmsproxy);
            }
            String mmsport = parser.getAttributeValue(null, "mmsport");
            if (mmsport != null) {
                values.put("mmsport", mmsport);
            }

            // Stored even when null, unlike the optional fields above.
            values.put("mmsc", parser.getAttributeValue(null, "mmsc"));

            String type = parser.getAttributeValue(null, "type");
            if (type != null) {
                values.put("type", type);
            }

            return values;
        }

        /**
         * Reads sibling apn tags until the document ends or a non-apn tag appears, keeping only
         * those matching both codes. Parse errors are logged and stop the loop; entries already
         * added stay in the list.
         */
        private static void readApnsForOperator(ArrayList<ContentValues> apns, XmlPullParser parser, String operatorMcc,
                                                String operatorMnc) {

            Logger.e("GoldenSettingParserHelper", operatorMcc+operatorMnc);

            if (parser != null)
            try {
                while (true) {
                    XmlTagReader.skipToNextTag(parser);
                    ContentValues apn = parseApn(parser);
                    if (null == apn) {
                        break;
                    }
                    // A null mcc or mnc attribute in the file throws NullPointerException here,
                    // which is not caught locally and reaches the catch in readApns.
                    if (apn.getAsString("mcc").equalsIgnoreCase(operatorMcc) && (apn.getAsString("mnc").equalsIgnoreCase(operatorMnc))) {

                        apns.add(apn);
                    }
                }
            } catch (XmlPullParserException e) {
                Logger.e("GoldenSettingParserHelper", "Got execption while getting perferred time zone.", e);
            } catch (IOException e) {
                Logger.e("GoldenSettingParserHelper", "Got execption while getting perferred time zone.", e);
            }



        }

        /**
         * Returns null when the cached archive does not exist, when it has no apns_conf.xml entry,
         * or when reading it fails.
         */
        private static byte[] loadApnFileBytes() {
            byte[] result = null;
            Closer closer = Closer.create();
            ZipFile zipFile = null;
            try {
                Context context = ApplicationMobileMD.getAppContext();
                LocalFileAttributeImpl fileAttribute = new LocalFileAttributeImpl(new ApnConfigFile());
                // Downloads apns_conf.zip into the cache (or keeps the cached one when offline).
                new CommunityFileDownloader(context, fileAttribute).readBytes();
                File cachedFile = fileAttribute.getCacheFile(context);
                if (!cachedFile.exists()) {
                    return null;
                }

                // The archive is closed in the finally block on every path, including the early
                // return.
                zipFile = new ZipFile(cachedFile);
                ZipEntry apnFile = zipFile.getEntry("apns_conf.xml");
                if (apnFile != null) {
                    result = StreamUtil.readBytes(zipFile.getInputStream(apnFile));
                    return result;
                }
            } catch (IOException e) {
                Logger.d("GoldenSettingParserHelper", "Unable to open icon file.");
            } finally {
                try {
                    if (zipFile != null) {
                        zipFile.close();
                    }
                    closer.close();
                } catch (IOException e) {
                    Logger.w("GoldenSettingParserHelper", "Unable to close stream");
                }
            }

            // Reached when the APN entry is missing or could not be read.
            Logger.v("GoldenSettingParserHelper", "Unable to get apn file");
            return result;
        }

        /**
         * Reads the APNs of the given operator from the APN file into the given list.
         *
         * @param min_mcc_value the mobile country code to match
         * @param min_mnc_value the mobile network code to match
         * @param apns          the list receiving the matching APNs
         */
        public static void readApns(String min_mcc_value, String min_mnc_value, ArrayList<ContentValues> apns) {
            // Load the carrier configuration file into a byte array.
            InputStream inputStream = null;
            try {
                // With no file there is nothing to parse and the list stays empty.
                byte[] mobieConfig = loadApnFileBytes();
                if (mobieConfig == null) {
                    return;
                }

                // Create a stream that will be used as input to the pull parser.
                inputStream = new ByteArrayInputStream(mobieConfig);
                if (inputStream == null) {
                    return;
                }

                // Parse the document.
                XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
                pullFactory.setNamespaceAware(true);
                XmlPullParser parser = pullFactory.newPullParser();
                parser.setInput(inputStream, null);
                // The root element must be apns; otherwise an exception is thrown and logged, and
                // no APNs are added.
                XmlTagReader.expectStartTag(parser, "apns");
                readApnsForOperator(apns, parser, min_mcc_value, min_mnc_value);


            } catch (Exception e) {
                Logger.e("GoldenSettingParserHelper", "Got exception while loading APN database.", e);
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Logger.e("GoldenSettingParserHelper", "Got exception while closing APN file.", e);
                    }
                }
            }

        }

        static final class XmlTagReader {

            /**
             * Advances the parser to the next root tag in the XML document; throws if the current tag
             * is not the expected root tag. This is intended for use at the beginning of a document.
             *
             * @throws IOException if occurs
             * @throws XmlPullParserException if current tag is not the expected root tag
             */
            public static final void expectStartTag(XmlPullParser parser, String tagName)
                    throws IOException, XmlPullParserException {
                // Skips prolog events such as processing instructions, comments and whitespace
                // until the first element.
                int evtType;

                // Should be called at the start of an XML doc. Find the doc's root tag.
                do {
                    evtType = parser.next();
                } while (evtType != XmlPullParser.START_TAG && evtType != XmlPullParser.END_DOCUMENT);


                if (evtType != XmlPullParser.START_TAG) {
                    throw new XmlPullParserException("No start tag found");
                }

                if (!parser.getName().equals(tagName)) {
                    throw new XmlPullParserException(
                            "Unexpected start tag: found " + parser.getName()
                                    + ", expected " + tagName);
                }
            }

            /**
             * Advances the parser to the next START_TAG or the end of the XML document.
             *
             * @param parser the XML parser to advance
             * @throws IOException if occurs
             * @throws XmlPullParserException if the parser fails to read the next event
             */
            public static final void skipToNextTag(XmlPullParser parser)
                    throws IOException, XmlPullParserException {
                int evtType;

                // At END_DOCUMENT the parser's name is null, so parseApn returns null and the read
                // loop ends.
                do {
                    evtType = parser.next();
                } while (evtType != XmlPullParser.START_TAG && evtType != XmlPullParser.END_DOCUMENT);

            }

        }


    }

}
