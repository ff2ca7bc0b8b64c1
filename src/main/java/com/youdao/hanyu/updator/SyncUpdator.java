/*
 * Runs a worker thread with its own Looper that takes update-check and download requests as
 * Messages, so the network and file work stay off the caller's thread. Results go back through an
 * UpdateListener, called on this worker thread. An update check posts to a URL and streams the XML
 * reply through UpdateHandler. UpdateHandler tracks the slash-joined path of open elements and
 * keeps the text of the elements whose path matches the configured version and download paths. A
 * download copies a URL's bytes to a temporary file and then renames it onto the target. start()
 * must run before requests are sent, because the handler only exists once run() has created it.
 */
package com.youdao.hanyu.updator;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.youdao.hanyu.com.youdao.hanyu.updator.BaseXmlHandler;
import com.youdao.hanyu.util.HttpClientUtils;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SyncUpdator extends Thread {
	public static final String TAG = "lz_syncUpdator";
	/**
	 * Static, so every UpdateHandler builds its APN setting from the context of the most recently
	 * constructed SyncUpdator.
	 */
	public static Context mContext = null;

	/**
	 * Created inside run() on the worker thread, so it stays null until the thread has started and
	 * reached that point.
	 */
	protected Handler handler;
	protected static final int UPDATE_MESSAGE = 1;
	protected static final int DOWNLOAD_MESSAGE = 2;
	/**
	 * Handled exactly like UPDATE_MESSAGE in run(); nothing in this class sends it.
	 */
	protected static final int UPLOAD_STAT = 3;

	public interface UpdateListener {
		/**
		 * This is the overload run() calls; mode receives isUserOption and background receives
		 * isBackend.
		 */
		void checkSuccess(String newVersion, String downloadSource,
				boolean mode, boolean background);
		
		void checkSuccess(JSONObject newVersion, String downloadSource,
				boolean mode, boolean background);

		void checkFailed();

		void downloadSuccess(String target);

		void downloadFailed();
	}

	public static class YDUpdateMessage {
		public String path;
		public String versionElement;
		public String downloadElement;
		public UpdateListener listener;
		public boolean isUserOption; // 用户手动点击是true; 后台更新是false
		public boolean isBackend; // 是不是后台启动

		public YDUpdateMessage(String path, String versionElement,
				String downloadElement, UpdateListener listener,
				boolean isUserOption, boolean isBackend) {
			super();
			this.path = path;
			this.versionElement = versionElement;
			this.downloadElement = downloadElement;
			this.listener = listener;
			this.isUserOption = isUserOption;
			this.isBackend = isBackend;
		}
	}

	public static class YDDownloadMessage {
		public String source;
		public String target;
		public UpdateListener listener;

		public YDDownloadMessage(String source, String target,
				UpdateListener listener) {
			super();
			this.source = source;
			this.target = target;
			this.listener = listener;
		}
	}

	public SyncUpdator(Context context) {
		super();
		mContext = context;
	}

	/**
	 * If the handler doesn't exist yet, the request is dropped silently and the listener gets
	 * neither callback.
	 */
	public void tryToUpdate(String path, String versionElement,
			String downloadElement, UpdateListener listener, boolean isUserOption, boolean isBackend) {
		if (handler != null) {
			Message message = new Message();
			message.what = UPDATE_MESSAGE;
			message.obj = new YDUpdateMessage(path, versionElement,
					downloadElement, listener, isUserOption, isBackend);

			handler.sendMessage(message);
		}
	}

	/**
	 * Unlike tryToUpdate there is no null check, so calling this before the worker's handler
	 * exists throws NullPointerException.
	 */
	public void downloadFile(String source, String target,
			UpdateListener listener) {

		Message message = new Message();
		message.what = DOWNLOAD_MESSAGE;
		message.obj = new YDDownloadMessage(source, target, listener);

		handler.sendMessage(message);
	}

	public void run() {
		// The Handler created next attaches to the current thread's Looper, so the Looper must be
		// prepared first.
		Looper.prepare();

		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case UPDATE_MESSAGE: {
					YDUpdateMessage message = (YDUpdateMessage) msg.obj;

					UpdateHandler updateHandler = new UpdateHandler(
							message.versionElement, message.downloadElement);
					// Blocks the worker for the whole HTTP request and parse; later messages wait
					// in the queue until it returns.
					boolean rel = updateHandler.parseUpdate(message.path);
					if (rel) {
						Log.d(TAG, "checkSuceess will be called");
						// Success only means the request and parse raised no exception, so version
						// or downloadSource can still be null when no element matched.
						message.listener.checkSuccess(updateHandler.version,
								updateHandler.downloadSource,
								message.isUserOption, message.isBackend);
					} else {
						Log.d(TAG, "checkFailed will be called");
						message.listener.checkFailed();
					}

				}
					break;
				case DOWNLOAD_MESSAGE: {
					YDDownloadMessage message = (YDDownloadMessage) msg.obj;
					if (doDownloadFile(message.source, message.target)) {
						message.listener.downloadSuccess(message.target);
					} else {
						message.listener.downloadFailed();
					}
				}
					break;
				case UPLOAD_STAT:{
					
					YDUpdateMessage Uploadmessage = (YDUpdateMessage) msg.obj;

					UpdateHandler UploadHandler = new UpdateHandler(
							Uploadmessage.versionElement, Uploadmessage.downloadElement);
					boolean rel = UploadHandler.parseUpdate(Uploadmessage.path);
					if (rel) {
						Log.d(TAG, "checkSuceess will be called");
						Uploadmessage.listener.checkSuccess(UploadHandler.version,
								UploadHandler.downloadSource,
								Uploadmessage.isUserOption, Uploadmessage.isBackend);
					} else {
						Log.d(TAG, "checkFailed will be called");
						Uploadmessage.listener.checkFailed();
					}
				}
				break;
				default:
					super.handleMessage(msg);
				}
			}
		};

		// Processes messages until quit() stops the looper.
		Looper.loop();
	}

	/**
	 * Needs the handler set, so it throws NullPointerException if called before run() has created
	 * it.
	 */
	public void quit() {
		handler.getLooper().quit();
	}

	/**
	 * Returns true only when the whole body was written and the temporary file was renamed to the
	 * target. Any exception, including one from opening the connection, prints a stack trace and
	 * yields false.
	 */
	public boolean doDownloadFile(String source, String target) {
		boolean rel = false;
		try {
			URL url = new URL(source);
			URLConnection connection = url.openConnection();
			InputStream content = connection.getInputStream();

			// Writing to target + ".tmp" keeps a partial download out of the target name, e.g.
			// "a.apk" is first written as "a.apk.tmp".
			File file = new File(target + ".tmp");
			FileOutputStream output = new FileOutputStream(file);

			byte[] buffer = new byte[1024];
			int offset = content.read(buffer);
			while (offset != -1) {
				output.write(buffer, 0, offset);
				offset = content.read(buffer);
			}

			output.flush();
			output.close();

			// If the rename fails, rel stays false and the ".tmp" file stays on disk.
			if (file.renameTo(new File(target))) {
				file.delete();
				rel = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return rel;
	}

	public static class UpdateHandler extends BaseXmlHandler {
		protected static final String ELEMENT_SEPARATOR = "/";

		/**
		 * Holds the names of the currently open elements joined by "/", e.g. "update/version"
		 * inside <update><version>. The configured element strings are compared against this full
		 * path, not a bare tag name.
		 */
		protected StringBuffer path = new StringBuffer();

		protected String versionElement;
		protected String downloadElement;
		
		private HttpClientUtils.HttpApnSetting apnSetting;

		public String version;
		public String downloadSource;

		public UpdateHandler(String versionElement, String downloadElement) {
			super();
			this.versionElement = versionElement;
			this.downloadElement = downloadElement;
			apnSetting = new HttpClientUtils.HttpApnSetting(mContext);
		}

		/**
		 * Sends a POST with no body and parses the reply with this object as the SAX content
		 * handler. Returns true whenever parsing finishes without an exception, even if neither
		 * element appeared.
		 */
		public boolean parseUpdate(String path) {
			boolean rel = false;
			try {
				HttpClient client = new DefaultHttpClient();
				apnSetting.setApn(client);
				Log.d(TAG, path);
				HttpPost postMethod = new HttpPost(path);
				HttpResponse response = client.execute(postMethod);
				InputStream content = response.getEntity().getContent();
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser;

				parser = factory.newSAXParser();
				XMLReader xmlReader = parser.getXMLReader();
				try {
					// External entity resolution is switched off where the parser supports it; a
					// parser that rejects the feature still goes on to parse.
					xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException e) {
					// the parser does not support turning off external entities
				}
				xmlReader.setContentHandler(this);
				xmlReader.parse(new InputSource(content));

				rel = true;
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				rel = false;
			}

			return rel;
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// Compared before removeLastElement, so the path still ends with the element being
			// closed. If the same path occurs more than once, the last occurrence's text wins.
			if (path.toString().equals(versionElement)) {
				version = trimBuffer(buffer);
			} else if (path.toString().equals(downloadElement)) {
				downloadSource = trimBuffer(buffer);
			}

			removeLastElement();
			super.endElement(uri, localName, qName);
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// Namespace-aware parsers supply localName and others may leave it empty, so qName is
			// used as the fallback.
			appendElement(localName == null || localName.length() == 0 ? qName : localName);
			super.startElement(uri, localName, qName, attributes);
		}

		protected void appendElement(String element) {
			if (path.length() > 0) {
				path.append(ELEMENT_SEPARATOR);
			}

			path.append(element);
		}

		protected void removeLastElement() {
			// Cuts back to the last separator, e.g. "update/version" becomes "update" and "update"
			// becomes empty.
			int index = path.lastIndexOf(ELEMENT_SEPARATOR);
			if (index == -1) {
				path.setLength(0);
			} else {
				path.setLength(index);
			}
		}
	}
}
