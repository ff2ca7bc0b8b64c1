/*
 * Shows the offline download state of four dictionary packages and lets the user start or stop
 * each download. onCreate binds each package's summary text, progress bar and button into one
 * OfflineDictItem per OfflineDict, hands that map to the static OfflineDictDownloader, and draws
 * each row from whether it is downloading, available, outdated or absent. Network callbacks and a
 * background gunzip thread look up the current item by dict and update it through msg. Because the
 * downloader is static, a download keeps running after the screen closes; finish clears the items,
 * so later callbacks find null and leave the views alone.
 */
package com.youdao.hanyu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenridor.basic.TLog;
import com.zalleren.k12yuwen.data.Datar;
import com.zalleren.k12yuwen.data.OfflineDict;
import com.youdao.hanyu.App;
import com.youdao.hanyu.R;
import com.youdao.hanyu.statistics.Stats;
import com.youdao.hanyu.util.KUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class OfflineDictActv extends BaseActv {
	/**
	 * Used both for setPageName and as the page name on every download statistics event.
	 */
	public static final String PAGE_NAME = "OfflineDic";

	@ViewInject(id = R.id.hh_summary)
	private TextView hh_summary;
	@ViewInject(id = R.id.hh_progress)
	private View hh_progress;
	@ViewInject(click="hhBtnClick",id = R.id.hh_btn)
	private View hh_btn;
	
	@ViewInject(id = R.id.idiom_summary)
	private TextView idiom_summary;
	@ViewInject(id = R.id.idiom_progress)
	private View idiom_progress;
	@ViewInject(click="idiomBtnClick",id = R.id.idiom_btn)
	private View idiom_btn;
	
	@ViewInject(id = R.id.wordNet_summary)
	private TextView wordNet_summary;
	@ViewInject(id = R.id.wordNet_progress)
	private View wordNet_progress;
	@ViewInject(click="wordNetBtnClick",id = R.id.wordNet_btn)
	private View wordNet_btn;
	
	@ViewInject(id = R.id.wordsNet_summary)
	private TextView wordsNet_summary;
	@ViewInject(id = R.id.wordsNet_progress)
	private View wordsNet_progress;
	@ViewInject(click="wordsNetBtnClick",id = R.id.wordsNet_btn)
	private View wordsNet_btn;
	
	@ViewInject(click="back",id = R.id.back_layout)
	private View back;
	@ViewInject(id = R.id.title)
	private TextView title;
	
	/**
	 * Filled once per dict in onCreate and copied into the downloader; callbacks never read this
	 * map, only the downloader's copy.
	 */
	private Map<OfflineDict, OfflineDictItem> offlineDictItems = new HashMap<OfflineDict, OfflineDictItem>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setPageName(PAGE_NAME);
		setContentView(R.layout.settings_offline_dict);
		FinalActivity.initInjectedView(this);

		// The back row and title live in the action bar layout, so a second injection pass looks
		// up the annotated ids inside that view.
		actionBarView = getLayoutInflater().inflate(R.layout.actionbar_back_view, null);
		FinalActivity.initInjectedView(this, actionBarView);
		actionBar.setCustomView(actionBarView);
		
		//init
		title.setText("离线词库");
		OfflineDictItem hhItem = new OfflineDictItem();
		hhItem.summary = hh_summary;
		hhItem.progress = hh_progress;
		hhItem.btn = hh_btn;
		// sucMsg is built from recNum and reused as the enabled text and as the first part of the
		// not-downloaded summary.
		hhItem.sucMsg = String.format("收录 %d 个词条", OfflineDict.hh.recNum);
		offlineDictItems.put(OfflineDict.hh, hhItem);
		
		OfflineDictItem idiomItem = new OfflineDictItem();
		idiomItem.summary = idiom_summary;
		idiomItem.progress = idiom_progress;
		idiomItem.btn = idiom_btn;
		idiomItem.sucMsg = String.format("收录 %d 个成语  ", OfflineDict.idiom.recNum);
		offlineDictItems.put(OfflineDict.idiom, idiomItem);
		
		OfflineDictItem wordNetItem = new OfflineDictItem();
		wordNetItem.summary = wordNet_summary;
		wordNetItem.progress = wordNet_progress;
		wordNetItem.btn = wordNet_btn;
		wordNetItem.sucMsg = String.format("收录 %d 个汉字  ", OfflineDict.wordNet.recNum);
		offlineDictItems.put(OfflineDict.wordNet, wordNetItem);
		
		OfflineDictItem wordsNetItem = new OfflineDictItem();
		wordsNetItem.summary = wordsNet_summary;
		wordsNetItem.progress = wordsNet_progress;
		wordsNetItem.btn = wordsNet_btn;
		wordsNetItem.sucMsg = String.format("收录 %d 个词语  ", OfflineDict.wordsNet.recNum);
		offlineDictItems.put(OfflineDict.wordsNet, wordsNetItem);
		
		// Must run before the state loop and before any click, since every callback resolves its
		// row through the downloader's copy of this map.
		OfflineDictDownloader.setItems(offlineDictItems);
		//显示所有离线字典状态
		for(OfflineDict offlineDict : offlineDictItems.keySet()) {
			OfflineDictItem item = offlineDictItems.get(offlineDict);
			
			// A download started on an earlier instance of this screen is still in the static
			// handler map, so the row reopens with its bar shown and the button at level 1, the
			// same level msg uses while downloading.
			if(OfflineDictDownloader.isDownloading(offlineDict)) {
				//正在下载
				item.progress.setVisibility(View.VISIBLE);
				item.btn.getBackground().setLevel(1);
				item.btn.setVisibility(View.VISIBLE);
			} else if(offlineDict.isAvailable) {
				//已下载
				if(offlineDict.isOutDate) {
					//版本有更新
					item.summary.setText("版本有更新");
					item.btn.setVisibility(View.VISIBLE);
					item.btn.getBackground().setLevel(0);
				} else {
					item.summary.setText("已启用，"+item.sucMsg);
				}
			} else {
				//未下载
				item.summary.setText(item.sucMsg+"    大小:"+(offlineDict.compressedSize/1000000L)+"M");
				item.btn.setVisibility(View.VISIBLE);
				item.btn.getBackground().setLevel(0);
			}
		}
	}
	
	/**
	 * Each button toggles the same way: if a handler is registered for the dict the click cancels
	 * it, otherwise it records a statistics event and starts a download.
	 */
	public void hhBtnClick(View v) {
		if(OfflineDictDownloader.isDownloading(OfflineDict.hh)) {
			OfflineDictDownloader.stop(OfflineDict.hh);
		} else {
			Stats.doEventStatistics(PAGE_NAME,"download_xdhydcd");
			OfflineDictDownloader.download(OfflineDict.hh);
		}
	}
	
	public void idiomBtnClick(View v) {
		if(OfflineDictDownloader.isDownloading(OfflineDict.idiom)) {
			OfflineDictDownloader.stop(OfflineDict.idiom);
		} else {
			Stats.doEventStatistics(PAGE_NAME,"download_cycd");
			OfflineDictDownloader.download(OfflineDict.idiom);
		}
	}
	
	public void wordNetBtnClick(View v) {
		if(OfflineDictDownloader.isDownloading(OfflineDict.wordNet)) {
			OfflineDictDownloader.stop(OfflineDict.wordNet);
		} else {
			Stats.doEventStatistics(PAGE_NAME,"download_wlsyzi");
			OfflineDictDownloader.download(OfflineDict.wordNet);
		}
	}
	
	public void wordsNetBtnClick(View v) {
		if(OfflineDictDownloader.isDownloading(OfflineDict.wordsNet)) {
			OfflineDictDownloader.stop(OfflineDict.wordsNet);
		} else {
			Stats.doEventStatistics(PAGE_NAME,"download_wlsyci");
			OfflineDictDownloader.download(OfflineDict.wordsNet);
		}
	}
	
	public void back(View v) {
		finish();
	}
	
	/**
	 * Clearing the downloader's items here covers both the back button and any other path to
	 * finish; a running download continues but no longer writes to this screen.
	 */
	@Override
	public void finish() {
		OfflineDictDownloader.cleanItems();
		super.finish();
	}
	
	private class OfflineDictItem {
		private TextView summary;
		private View progress;
		private View btn;
		private String sucMsg;
		
		/**
		 * A null progress hides the bar; otherwise its width is the summary width times the
		 * fraction, e.g. 300 px at 0.25 gives 75 px. btn 0 hides the button, 1 shows it at level 0
		 * (start), 2 at level 1 (stop); any other value leaves it unchanged.
		 */
		private void msg(String summary,Double progress,int btn) {
			this.summary.setText(summary);
			if(progress == null) {
				this.progress.setVisibility(View.GONE);
			} else {
				this.progress.setVisibility(View.VISIBLE);
				KUtil.setWidth(this.progress, (int)(this.summary.getWidth()*progress));
			}
			switch(btn) {
			case 0:
				this.btn.setVisibility(View.GONE);
				break;
			case 1:
				this.btn.setVisibility(View.VISIBLE);
				this.btn.getBackground().setLevel(0);
				break;
			case 2:
				this.btn.setVisibility(View.VISIBLE);
				this.btn.getBackground().setLevel(1);
				break;
			}
		}
	}
	
	/**
	 * Both maps are concurrent because the gunzip thread reads items and removes handlers while
	 * the UI thread writes them; a key present in downloadHandlers is the only thing that makes a
	 * dict count as downloading.
	 */
	private static final class OfflineDictDownloader {
		private static Map<OfflineDict, OfflineDictItem> items = new ConcurrentHashMap<OfflineDict, OfflineDictItem>();
		private static Map<OfflineDict, HttpHandler> downloadHandlers = new ConcurrentHashMap<OfflineDict, HttpHandler>();
		
		/**
		 * Replaces rather than merges, so only the newest screen's views receive updates.
		 */
		public static void setItems(Map<OfflineDict, OfflineDictItem> items) {
			OfflineDictDownloader.items.clear();
			OfflineDictDownloader.items.putAll(items);
		}
		
		private static void cleanItems() {
			items.clear();
		}
		
		private static boolean isDownloading(OfflineDict offlineDict) {
			return downloadHandlers.containsKey(offlineDict);
		}
		
		/**
		 * download offline dict
		 * @param offlineDict dict to download
		 */
		private static void download(final OfflineDict offlineDict) {
			// Returns before any handler is registered, so isDownloading stays false and the
			// button keeps its start state.
			if (!KUtil.isNetAvaiable(App.app)) {
				Toast.makeText(App.app, "么有网啊...", Toast.LENGTH_SHORT)
				.show();
				return;
			}
			
			// One file per dict, named by its toString in the download folder; deleting it first
			// discards any partial file from an earlier attempt.
			final File target = new File(App.downloadFolder,offlineDict.toString());
			target.delete();
			HttpHandler<File> httpHandler = App.fh.download(offlineDict.url, target.getAbsolutePath(), true, new AjaxCallBack<File>() {
				
				@Override
				public int getRate() {
					return 80;
				}
				
				@Override
				public void onStart() {
					OfflineDictItem item = items.get(offlineDict);
					if(item != null) {
						item.msg("下载中...", null, 2);
					}
				}

				@Override
				public void onLoading(long count, long current) {
					OfflineDictItem item = items.get(offlineDict);
					if(item != null) {
						// The bar fraction is current over count, e.g. 3000000 of 12000000 bytes
						// gives 0.25.
						item.msg("下载("+current+"/"+count+")", (double)current/count, 2);
					}
				}

				@Override
				public void onSuccess(File file) {
					OfflineDictItem item = items.get(offlineDict);
					if(item != null) {
						// The button is hidden while extracting and the handler stays registered
						// until extraction ends, so the dict still counts as downloading during
						// this phase.
						item.msg("解压中...", null, 0);
					}
					// Decompression and the rebuild run off the UI thread; every view update from
					// here is posted back through App.handlePost.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try{
								GZIPInputStream in = new GZIPInputStream(new FileInputStream(target));

								// Data is inflated into a .tmp file beside the download, and that
								// file is what Datar.offlineDictRebuild receives.
								final File unCompressed = new File(App.downloadFolder, offlineDict.toString() + ".tmp");
								FileOutputStream out = new FileOutputStream(unCompressed);

								long transfered = 0;
								byte[] buf = new byte[524288];
								int len;
								while ((len = in.read(buf)) != -1) {
									out.write(buf, 0, len);
									transfered += len;
									// Copied into a final local because the posted Runnable needs
									// a fixed value; one update is posted per read of up to 524288
									// bytes.
									final long finalTransfered = transfered;
									App.handlePost(new Runnable() {
										@Override
										public void run() {
											OfflineDictItem item = items.get(offlineDict);
											if(item != null) {
												// Progress here is measured against the dict's
												// unCompressedSize rather than the downloaded size.
												item.msg("解压("+finalTransfered+"/"+offlineDict.unCompressedSize+")", (double)finalTransfered/offlineDict.unCompressedSize, 0);
											}
										}
									});
								}
								in.close();
								out.close();
								// The compressed file is removed only after the whole stream was
								// read and both streams closed.
								target.delete();
								
								Datar.offlineDictRebuild(offlineDict,unCompressed);
								
								App.handlePost(new Runnable() {
									@Override
									public void run() {
										OfflineDictItem item = items.get(offlineDict);
										if(item != null) {
											item.msg("已启用，"+item.sucMsg, null, 0);
										}
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
								TLog.e(e.getMessage(),e);
								App.handlePost(new Runnable() {
									@Override
									public void run() {
										OfflineDictItem item = items.get(offlineDict);
										if(item != null) {
											item.msg("解压失败！", null, 1);
										}
									}
								});
							}
							// Reached after both the success and the failure branch, so the dict
							// stops counting as downloading either way and the completion toast
							// below is posted in both cases.
							downloadHandlers.remove(offlineDict);
							App.handlePost(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(App.app, "离线词库下载完成", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}).start();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// A download error resets the row to the start button and drops the handler,
					// so the next click starts a fresh download.
					OfflineDictItem item = items.get(offlineDict);
					if(item != null) {
						item.msg("下载失败！", null, 1);
					}
					downloadHandlers.remove(offlineDict);
				}

			});
			// Registering the handler is what makes isDownloading true and lets stop find it.
			downloadHandlers.put(offlineDict, httpHandler);
		}

		/**
		 * stop download offline dict
		 * @param offlineDict dict to stop
		 */
		private static void stop(OfflineDict offlineDict) {
			// Does nothing when no handler is registered; otherwise it cancels, resets the row to
			// the start button and drops the handler.
			HttpHandler httpHandler = downloadHandlers.get(offlineDict);
			if(httpHandler != null) {
				httpHandler.cancel(true);
				OfflineDictItem item = items.get(offlineDict);
				if(item != null) {
					item.msg("取消下载", null, 1);
				}
				downloadHandlers.remove(offlineDict);
			}
		}
	}
}
