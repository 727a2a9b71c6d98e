/*
 * Serves text by key, preferring values parsed from an XML file of string elements over the app's
 * own string resources. The first getString on an empty map runs loadStrings, which reads
 * remote_strings.xml from the Android folder of external storage when it exists, otherwise the
 * bundled raw resource, and replaces the map's contents. A lookup that finds nothing falls back to
 * a string resource of the same name and finally to the key itself.
 */
package app.launcher;

import android.content.Context;
import android.os.Environment;

import com.zenvolio.mobilemd.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class RemoteStringManager {

    static final SingletonFactory<RemoteStringManager> FACTORY = new SingletonFactory<RemoteStringManager>() {
        @Override
        protected RemoteStringManager createInstance(Context context) {
            return create(context);
        }

        protected RemoteStringManager create(Context context) {
            return new RemoteStringManager(context);
        }
    };

    private Map<String, String> strings = new HashMap<String, String>();

    private Context context;

    private RemoteStringManager(Context context) {
        this.context = context;
    }

    public void loadStrings() {
        String stringPath = Environment.getExternalStorageDirectory()
                + "/Android";
        File stringFile = new File(stringPath, "remote_strings.xml");
        InputStream is = null;
        if (stringFile.exists()) {
            Logger.d("RemoteStringManager", "Reading strings file from external storage");
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(stringFile.getAbsolutePath());
                is = new BufferedInputStream(fis);
            } catch (FileNotFoundException e) {
                // Reached if the file cannot be opened after the exists check; the bundled copy is
                // read instead.
                e.printStackTrace();
                is = context.getResources().openRawResource(R.raw.remote_strings);
            }
        } else {
            Logger.d("RemoteStringManager", "Reading policy file.");
            is = context.getResources().openRawResource(R.raw.remote_strings);
        }
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // the file may come from shared storage, so refuse doctype declarations where supported
        try {
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser
        }
        Logger.i("RemoteStringManager","begin to load Community Strings");
        // The map is emptied before parsing, so a failure part way through leaves only the entries
        // read before it.
        strings.clear();
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(is);
            Element docEle = doc.getDocumentElement();
            // Matches string elements at any depth in document order; a repeated name keeps the
            // last value.
            NodeList nl = docEle.getElementsByTagName("string");
            for (int i = 0; i < nl.getLength(); i++) {

                Node node = nl.item(i);
                NamedNodeMap atts = node.getAttributes();
                // A string element without a name attribute makes getNamedItem return null, and
                // the resulting exception ends the load as a RuntimeException.
                String nameAtt = atts.getNamedItem("name").getTextContent();
                String value = node.getTextContent();

                strings.put(nameAtt, value);
                Logger.i("RemoteStringManager","Load KEY:" + nameAtt + "-- VALUE:" + value);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);

        }

    }

    /**
     * A put before the first lookup makes the map non-empty, so getString then never loads the
     * file; the next loadStrings discards put values.
     */
    public void putString(String key, String value) {
        strings.put(key, value);
    }

    public String getString(String stringKey, Object... args) {
        if(strings.size() == 0){
            loadStrings();
        }
        String value = strings.get(stringKey);
        if (StringUtils.isEmpty(value)) {
            int id = context.getResources().getIdentifier(stringKey, "string",context.getPackageName());
            if(id > 0){
                // Format arguments reach only resource strings; a value found in the map is
                // returned as stored and args are ignored.
                value = context.getString(id, args);
            }else{
                Logger.w("RemoteStringManager", "can not get string for " + stringKey);
                // With no such resource either, the key itself is returned.
                value = stringKey;
            }
        }
        return value;
    }
}
