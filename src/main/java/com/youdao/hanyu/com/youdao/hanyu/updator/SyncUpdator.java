/*
 * Runs a looper thread that does update checks and file downloads away from the caller's thread,
 * and reports back through UpdateListener on that same looper thread. Callers post a
 * YDUpdateMessage or a YDDownloadMessage. handleMessage either fetches and SAX-parses an XML
 * update document with UpdateHandler, reporting checkSuccess or checkFailed, or streams a URL into
 * a file, reporting downloadSuccess or downloadFailed. The handler exists only after run() has
 * begun, so start() must come before any message, and quit() ends the loop.
 */
package com.youdao.hanyu.com.youdao.hanyu.updator;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import okhttp3.Response;

import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Synchronize updator.
 * 
 */
public class SyncUpdator extends Thread {

    public static final String TAG = "lz_syncUpdator";
    protected static final int UPDATE_MESSAGE = 1;
    protected static final int DOWNLOAD_MESSAGE = 2;
    protected static final int UPLOAD_STAT = 3;
    /**
     * Static, so each new SyncUpdator overwrites the one context that all of them share.
     */
    public static Context mContext;

    /**
     * Created inside run() and bound to this thread's looper, so it stays null until the thread is
     * running.
     */
    protected Handler handler;

    public SyncUpdator(final Context context) {
        mContext = context;
    }

    /**
     * Silently dropped while handler is still null. path is the URL of the XML document, and the
     * two element arguments are slash-joined paths from the root, which is how UpdateHandler
     * matches them.
     */
    public void tryToUpdate(String path, String versionElement, String downloadElement, UpdateListener listener, boolean isUserOption, boolean isBackend) {
        if (handler != null) {
            Message msg = new Message();
            msg.what = UPDATE_MESSAGE;
            msg.obj = new YDUpdateMessage(path, versionElement, downloadElement, listener, isUserOption, isBackend);
            handler.sendMessage(msg);
        }
    }

    /**
     * Unlike tryToUpdate, this does not check handler, so run() must already have created it.
     */
    public void downloadFile(String source, String target, UpdateListener listener) {
        Message msg = new Message();
        msg.what = DOWNLOAD_MESSAGE;
        msg.obj = new YDDownloadMessage(source, target, listener);
        handler.sendMessage(msg);
    }

    @Override
    public void run() {
        // prepare() must come before the Handler is created so that the Handler binds to this
        // thread; loop() then blocks until quit().
        Looper.prepare();

        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case UPDATE_MESSAGE: {
                    YDUpdateMessage message = (YDUpdateMessage) msg.obj;
                    UpdateHandler handler = new UpdateHandler(message.versionElement, message.downloadElement);
                    if (handler.parseUpdate(message.path)) {
                        Log.d(TAG, "checkSuceess will be called");
                        // Listener callbacks run here on the looper thread, not on the main
                        // thread.
                        message.listener.checkSuccess(handler.version, handler.downloadSource, message.isUserOption, message.isBackend);

                    } else {
                        Log.d(TAG, "checkFailed will be called");
                        message.listener.checkFailed();
                    }
                    break;
                }
                // Handled exactly like UPDATE_MESSAGE, so obj must also be a YDUpdateMessage or
                // the cast throws.
                case UPLOAD_STAT: {
                    YDUpdateMessage Uploadmessage = (YDUpdateMessage) msg.obj;
                    UpdateHandler UploadHandler = new UpdateHandler(Uploadmessage.versionElement, Uploadmessage.downloadElement);
                    if (UploadHandler.parseUpdate(Uploadmessage.path)) {
                        Log.d(TAG, "checkSuceess will be called");
                        Uploadmessage.listener.checkSuccess(UploadHandler.version, UploadHandler.downloadSource, Uploadmessage.isUserOption, Uploadmessage.isBackend);

                    } else {
                        Log.d(TAG, "checkFailed will be called");
                        Uploadmessage.listener.checkFailed();
                    }
                    break;
                }
                case DOWNLOAD_MESSAGE:
                    YDDownloadMessage dmsg = (YDDownloadMessage) msg.obj;
                    // The download blocks this thread, so messages queued after it wait until it
                    // returns.
                    if (doDownloadFile(dmsg.source, dmsg.target)) {
                        dmsg.listener.downloadSuccess(dmsg.target);
                    } else {
                        dmsg.listener.downloadFailed();
                    }
                    break;
                default:
                    super.handleMessage(msg);
                }
            }
        };
        Looper.loop();
    }

    public void quit() {
        // Needs handler to exist. Looper.quit() also discards any messages still queued.
        handler.getLooper().quit();
    }

    /**
     * Streams source into filePath plus ".tmp" in 1024-byte chunks, then renames that file onto
     * filePath, so a partly written file never sits at the target name. Example: a.apk is first
     * written as a.apk.tmp. Returns true only when the rename succeeds; any exception is printed
     * and yields false.
     */
    public boolean doDownloadFile(String source, String filePath) {
        boolean result = false;
        try {
            URL url = new URL(source);
            URLConnection conn = url.openConnection();
            InputStream in = conn.getInputStream();
            File downloadFile = new File(filePath + ".tmp");
            FileOutputStream out = new FileOutputStream(downloadFile);
            byte[] buf = new byte[1024];
            int byteRead = in.read(buf);
            while (byteRead != -1) {
                out.write(buf, 0, byteRead);
                byteRead = in.read(buf);
            }
            out.flush();
            out.close();
            boolean isSuccess = downloadFile.renameTo(new File(filePath));
            if (isSuccess) {
                downloadFile.delete();
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A check request: the document URL, the two element paths to read, the listener to notify,
     * and two flags passed unchanged to checkSuccess.
     */
    public static class YDUpdateMessage {
        public String path;
        public String versionElement;
        public String downloadElement;
        public UpdateListener listener;
        public boolean isUserOption;
        public boolean isBackend;

        public YDUpdateMessage(String path, String versionElement, String downloadElement, UpdateListener listener, boolean isUserOption, boolean isBackend) {
            this.path = path;
            this.versionElement = versionElement;
            this.downloadElement = downloadElement;
            this.listener = listener;
            this.isUserOption = isUserOption;
            this.isBackend = isBackend;
        }
    }

    /**
     * A download request: the source URL, the target file path and the listener.
     */
    public static class YDDownloadMessage {
        public String source;
        public String target;
        public UpdateListener listener;

        public YDDownloadMessage(String source, String target, UpdateListener listener) {
            this.source = source;
            this.target = target;
            this.listener = listener;
        }
    }

    /**
     * Callbacks invoked on the looper thread. SyncUpdator itself calls only the String
     * checkSuccess overload, checkFailed, downloadSuccess and downloadFailed.
     */
    public interface UpdateListener {
        public void checkSuccess(String version, String source, boolean isUserOption, boolean isBackend);

        public void checkSuccess(JSONObject updateJson, String source, boolean isUserOption, boolean isBackend);

        public void checkFailed();

        public void downloadSuccess(String filePath);

        public void downloadFailed();
    }

    /**
     * SAX handler that tracks the open elements as one slash-joined path and captures values at
     * the two configured paths. Example: in <update><version>2.1</version></update> the path is
     * "update/version" when version closes, so a versionElement of "update/version" stores
     * trimBuffer(buffer).
     */
    public static class UpdateHandler extends BaseXmlHandler {

        protected static final String ELEMENT_SEPARATOR = "/";

        /**
         * Left null when the element never appears; a later matching element overwrites an earlier
         * value.
         */
        public String version;
        public String downloadSource;
        protected StringBuffer path = new StringBuffer();
        protected String versionElement;
        protected String downloadElement;

        public UpdateHandler(String versionElement, String downloadElement) {
            this.versionElement = versionElement;
            this.downloadElement = downloadElement;
        }

        /**
         * Sends a blocking HTTP POST to path, so it must run off the main thread, as it does on
         * SyncUpdator's looper. Returns true whenever the response parses without an exception,
         * even if neither element was found and version and downloadSource stay null.
         */
        public boolean parseUpdate(String path) {
            Log.d(TAG, path);
            InputStream in = null;

            try {
                Response response = OkHttpUtils.post()
                    .url(path)
                    .build()
                    .execute();

                in = response.body().byteStream();
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();
                XMLReader reader = parser.getXMLReader();
                reader.setContentHandler(this);
                // never resolve external entities from the downloaded document
                reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                // Parsing drives startElement and endElement below, which fill version and
                // downloadSource.
                reader.parse(new InputSource(in));
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            // Compared before removeLastElement, so the path still ends with the element being
            // closed.
            if (path.toString().equals(versionElement)) {
                version = trimBuffer(buffer);
            } else if (path.toString().equals(downloadElement)) {
                downloadSource = trimBuffer(buffer);
            }
            removeLastElement();
            super.endElement(uri, localName, qName);
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // Falls back to qName because a parser without namespace awareness, which is the
            // SAXParserFactory default, reports an empty localName.
            appendElement(localName == null || localName.length() == 0 ? qName : localName);

            super.startElement(uri, localName, qName, attributes);
        }

        /**
         * No separator goes before the first element, so the root alone is "update", not
         * "/update".
         */
        protected void appendElement(String element) {
            if (path.length() > 0) {
                path.append(ELEMENT_SEPARATOR);
            }
            path.append(element);
        }

        /**
         * Cuts the path back to its last separator; when none is left, as when the root closes,
         * the path is emptied. Example: "update/version" becomes "update".
         */
        protected void removeLastElement() {
            int sepPos = path.lastIndexOf(ELEMENT_SEPARATOR);
            if (sepPos == -1) {
                path.setLength(0);
            } else {
                path.setLength(sepPos);
            }
        }

    }

}
