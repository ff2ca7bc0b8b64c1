/*
 * Adds callback-based wrappers to a LitePal model. Each wrapper runs a save, update, query or
 * delete in a MyAsyncTask and hands the result to the callback in onPostExecute, skipping a null
 * callback. The methods are synchronized, but the lock covers only starting the task, not the
 * database work. findAllDownloadDataFast bypasses the ORM: it reads track rows for one uid through
 * raw SQLite cursors and attaches each track's announcer and album from their own tables.
 */
package com.ximalaya.ting.android.opensdk.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.LinkedList;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

public class XiMaDataSupport extends DataSupport {
	
	/**
	 * Saves this object in the background; the callback gets the Boolean that DataSupport.save
	 * returns.
	 */
	public synchronized void save(final IDbDataCallBack<Boolean> callback) {
		new MyAsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				return XiMaDataSupport.this.save();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if(callback != null) {
					callback.onResult(result);
				}
			}
		}.myexec();
	}

	public synchronized void updateAll(IDbDataCallBack<Integer> callback,
			Class<?> modelClass, ContentValues values, String... conditions) {
		// Always asynchronous; see the isSyn overload.
		updateAll(false, callback, modelClass, values, conditions);
	}

	public synchronized void updateAll(boolean isSyn,
			final IDbDataCallBack<Integer> callback, final Class<?> modelClass,
			final ContentValues values, final String... conditions) {
		// With isSyn true, the update and the callback both run on the calling thread before this
		// returns; otherwise both are deferred to the task. The callback receives the row count
		// returned by LitePal's static updateAll.
		if(isSyn) {
			int result = updateAll(modelClass, values, conditions);
			if(callback != null) {
				callback.onResult(result);
			}
		} else {
			new MyAsyncTask<Void, Void, Integer>() {
				@Override
				protected Integer doInBackground(Void... params) {
					// Resolves to DataSupport's static updateAll rather than either overload here,
					// because the argument types differ.
					return updateAll(modelClass, values, conditions);
				}

				@Override
				protected void onPostExecute(Integer result) {
					if(callback != null) {
						callback.onResult(result);
					}
				}
			}.myexec();
		}
	}

	/**
	 * 直接通过SQL读取下载的声音及其主播和专辑
	 * @param callback 回调监听
	 * @param uid  用户ID
	 * @param isFirst 为true时查询uid为0的记录
	 * @param context 上下文
	 */
	public synchronized void findAllDownloadDataFast(
			final IDbDataCallBack<List<Track>> callback, final long uid,
			final boolean isFirst, final Context context) {
		// The callback gets an empty list if there is no database, and null if the query yields no
		// cursor or if isFirst is false with uid 0. Otherwise it gets the tracks in id order, or,
		// after an exception, whichever tracks were added before it.
		new MyAsyncTask<Void, Void, List<Track>>() {
			@Override
			protected List<Track> doInBackground(Void... params) {
				List<Track> findList = new LinkedList<Track>();
				try {
					SQLiteDatabase db = Connector.getDatabase();
					if (db != null) {
						String selection;
						String[] selectionArgs;
						// isFirst overrides uid: isFirst true with uid 42 still selects rows whose
						// uid is 0.
						if (isFirst) {
							selection = "uid = ?";
							selectionArgs = new String[] { "0" };
						} else {
							if (uid == 0) {
								// A null list, not an empty one, reaches the callback.
								return null;
							}
							selection = "uid = ?";
							selectionArgs = new String[] { String.valueOf(uid) };
						}
						String orderBy = "id";

						// Reads all columns of the track table, filtered by uid and sorted by id
						// ascending.
						Cursor c = db.query("track", null, selection,
								selectionArgs, null, null, orderBy);
						if (c != null) {
							while (c.moveToNext()) {
								Track track = new Track();
								// Scratch value, reused below for the isautopaused flag.
								int intValue = 0;
								track.setPlaySize32(c.getInt(c
										.getColumnIndex("playsize32")));
								track.setScheduleId(c.getLong(c
										.getColumnIndex("scheduleid")));
								track.setDownloadSize(c.getLong(c
										.getColumnIndex("downloadsize")));
								track.setDownloadUrl(c.getString(c
										.getColumnIndex("downloadurl")));
								track.setCoverUrlLarge(c.getString(c
										.getColumnIndex("coverurllarge")));
								track.setCoverUrlMiddle(c.getString(c
										.getColumnIndex("coverurlmiddle")));
								track.setPlayUrl32(c.getString(c
										.getColumnIndex("playurl32")));
								track.setEndTime(c.getString(c
										.getColumnIndex("endtime")));
								track.setDownloadedSaveFilePath(c.getString(c
										.getColumnIndex("downloadedsavefilepath")));
								track.setRadioRate24AacUrl(c.getString(c
										.getColumnIndex("radiorate24aacurl")));
								track.setDownloadStatus(c.getInt(c
										.getColumnIndex("downloadstatus")));
								track.setStartTime(c.getString(c
										.getColumnIndex("starttime")));
								track.setRadioId(c.getInt(c
										.getColumnIndex("radioid")));
								track.setTrackIntro(c.getString(c
										.getColumnIndex("trackintro")));
								track.setPlayUrl64(c.getString(c
										.getColumnIndex("playurl64")));
								track.setDownloadCount(c.getInt(c
										.getColumnIndex("downloadcount")));
								track.setPlayUrl64M4a(c.getString(c
										.getColumnIndex("playurl64m4a")));
								track.setOrderNum(c.getInt(c
										.getColumnIndex("ordernum")));
								track.setPlaySize64(c.getInt(c
										.getColumnIndex("playsize64")));
								track.setLastPlayedMills(c.getInt(c
										.getColumnIndex("lastplayedmills")));
								intValue = c.getInt(c.getColumnIndex("isautopaused"));
								// Only the stored value 1 means true; 0 or any other number gives
								// false, as for the other flags below.
								track.setAutoPaused(intValue == 1);
								track.setPlayCount(c.getInt(c
										.getColumnIndex("playcount")));
								track.setLike(c.getInt(c
										.getColumnIndex("islike")) == 1);
								track.setRadioName(c.getString(c
										.getColumnIndex("radioname")));
								track.setTrackStatus(c.getInt(c
										.getColumnIndex("trackstatus")));
								track.setSequenceId(c.getString(c
										.getColumnIndex("sequenceid")));
								track.setRadioRate64TsUrl(c.getString(c
										.getColumnIndex("radiorate64tsurl")));
								track.setTrackTitle(c.getString(c
										.getColumnIndex("tracktitle")));
								track.setCoverUrlSmall(c.getString(c
										.getColumnIndex("coverurlsmall")));
								track.setTimeline(c.getLong(c
										.getColumnIndex("timeline")));
								track.setRadioRate64AacUrl(c.getString(c
										.getColumnIndex("radiorate64aacurl")));
								track.setRadioRate24TsUrl(c.getString(c
										.getColumnIndex("radiorate24tsurl")));
								track.setTrackTags(c.getString(c
										.getColumnIndex("tracktags")));
								track.setPlaySource(c.getInt(c
										.getColumnIndex("playsource")));
								
								track.setKind(c.getString(c
										.getColumnIndex("kind")));
								track.setProgramId(c.getInt(c
										.getColumnIndex("programid")));
								track.setCreatedAt(c.getLong(c
										.getColumnIndex("createdat")));
								track.setDownloadTime(c.getLong(c
										.getColumnIndex("downloadtime")));
								track.setPlaySize64m4a(c.getString(c
										.getColumnIndex("playsize64m4a")));
								track.setDownloadedSize(c.getInt(c
										.getColumnIndex("downloadedsize")));
								track.setDataId(c.getLong(c
										.getColumnIndex("dataid")));
								track.setInsertSequence(c.getInt(c
										.getColumnIndex("insertsequence")));
								track.setCommentCount(c.getInt(c
										.getColumnIndex("commentcount")));
								track.setUpdatedAt(c.getLong(c
										.getColumnIndex("updatedat")));
								track.setDuration(c.getInt(c
										.getColumnIndex("duration")));
								track.setPlayUrl24M4a(c.getString(c
										.getColumnIndex("playurl24m4a")));
								track.setSource(c.getInt(c
										.getColumnIndex("source")));
								track.setFavoriteCount(c.getInt(c
										.getColumnIndex("favoritecount")));
								track.setPlaySize24M4a(c.getString(c
										.getColumnIndex("playsize24m4a")));
								track.setUid(c.getLong(c
										.getColumnIndex("uid")));
								track.setPrice(c.getDouble(c
										.getColumnIndex("price")));
								track.setDiscountedPrice(c.getDouble(c
										.getColumnIndex("discountedprice")));
								track.setFree(c.getInt(c
										.getColumnIndex("free")) == 1);
								track.setAuthorized(c.getInt(c
										.getColumnIndex("authorized")) == 1);
								track.setPaid(c.getInt(c
										.getColumnIndex("ispaid")) == 1);
								track.setBlockIndex(c.getInt(c
										.getColumnIndex("blockindex")));
								track.setBlockNum(c.getInt(c
										.getColumnIndex("blocknum")));
								track.setProtocolVersion(c.getInt(c
										.getColumnIndex("protocolversion")));
								track.setChargeFileSize(c.getInt(c
										.getColumnIndex("chargefilesize")));
								// getColumnIndex gives -1 when a column is absent, so these two
								// fields are filled only when the table has them; the other
								// columns are read without such a check.
								int colunmIndex = c.getColumnIndex("playpathhq");
								if(colunmIndex >= 0) {
									track.setPlayPathHq(c.getString(c.getColumnIndex("playpathhq")));
								}
								int orderPosition = c.getColumnIndex("orderpositon");
								if(orderPosition >=0) {
									track.setOrderPositon(c.getInt(orderPosition));
								}
								// The row id links the track to its announcer and
								// subordinatedalbum rows through track_id.
								int id = c.getInt(c.getColumnIndex("id"));
								Cursor cursor = db.rawQuery(
										"select * from announcer where track_id = " + id, null);
								// Each row replaces the previous announcer, so with several
								// matching rows the last one read is kept, and with none the
								// announcer is left unset.
								while (cursor.moveToNext()) {
									Announcer announcer = new Announcer();
									announcer.setFollowingCount(cursor.getInt(cursor.getColumnIndex("followingcount")));
									announcer.setVsignature(cursor.getString(cursor.getColumnIndex("vsignature")));
									announcer.setReleasedTrackCount(cursor.getInt(cursor.getColumnIndex("releasedtrackcount")));
									announcer.setvCategoryId(cursor.getLong(cursor.getColumnIndex("vcategoryid")));
									announcer.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
									announcer.setAnnouncerPosition(cursor.getString(cursor.getColumnIndex("announcerposition")));
									announcer.setVerified(cursor.getInt(cursor.getColumnIndex("verified")) == 1);
									announcer.setVdesc(cursor.getString(cursor.getColumnIndex("vdesc")));
									announcer.setReleasedAlbumCount(cursor.getLong(cursor.getColumnIndex("releasedalbumcount")));
									announcer.setAvatarUrl(cursor.getString(cursor.getColumnIndex("avatarurl")));
									announcer.setFollowerCount(cursor.getLong(cursor.getColumnIndex("followercount")));
									announcer.setKind(cursor.getString(cursor.getColumnIndex("kind")));
									announcer.setAnnouncerId(cursor.getLong(cursor.getColumnIndex("announcerid")));
									track.setAnnouncer(announcer);
								}
								// Closed before the variable is reused for the album query.
								cursor.close();
								cursor = db.rawQuery("select * from subordinatedalbum where track_id = " + id, null);
								// Same rule as for announcers: the last matching album row wins.
								while(cursor.moveToNext()) {
									SubordinatedAlbum album = new SubordinatedAlbum();
									album.setUptoDateTime(cursor.getLong(cursor.getColumnIndex("uptodatetime")));
									album.setCoverUrlLarge(cursor.getString(cursor.getColumnIndex("coverurllarge")));
									album.setCoverUrlMiddle(cursor.getString(cursor.getColumnIndex("coverurlmiddle")));
									album.setAlbumTitle(cursor.getString(cursor.getColumnIndex("albumtitle")));
									album.setCoverUrlSmall(cursor.getString(cursor.getColumnIndex("coverurlsmall")));
									album.setAlbumId(cursor.getLong(cursor.getColumnIndex("albumid")));
									track.setAlbum(album);
								}
								cursor.close();
								// Added only after both child queries, so each listed track
								// already carries its announcer and album.
								findList.add(track);
							}
							// Closed only after every row has been mapped.
							c.close();
						} else {
							findList = null;
						}

					}

				} catch (Exception e) {
					// The exception is only logged, and the list built up to that point is still
					// returned.
					e.printStackTrace();
				}
				
				return findList;
			}

			@Override
			protected void onPostExecute(List<Track> result) {
				if(callback != null) {
					callback.onResult(result);
				}
			}
		}.myexec();
	}

	/**
	 * @param callback 回调监听
	 * @param modelClass 类的Class
	 */
	public synchronized <T> void findAll(final IDbDataCallBack<List<T>> callback,
			final Class<T> modelClass, final boolean isEager, final long... ids) {
		new MyAsyncTask<Void, Void, List<T>>() {
			@Override
			protected List<T> doInBackground(Void... params) {
				// isEager and ids are passed straight to LitePal's findAll.
				return findAll(modelClass, isEager, ids);
			}

			@Override
			protected void onPostExecute(List<T> result) {
				if(callback != null) {
					callback.onResult(result);
				}
			}
		}.myexec();
	}

	public synchronized <T> void deleteAll(final IDbDataCallBack<Integer> callback,
			final Class<?> modelClass, final String... conditions) {
		new MyAsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				// The callback gets the count returned by DataSupport's static deleteAll for these
				// conditions.
				return deleteAll(modelClass, conditions);
			}

			@Override
			protected void onPostExecute(Integer result) {
				if(callback != null) {
					callback.onResult(result);
				}
			}
		}.myexec();
	}
}
