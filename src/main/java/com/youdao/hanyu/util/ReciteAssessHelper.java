/*
 * Records microphone speech while a user recites a known text, sends it to an online assessment
 * service and tracks how much of the text has been recited correctly. After setText and start,
 * RecordThread reads 16 kHz PCM, skips chunks outside a speech loudness range and hands batches of
 * about six seconds to QueryThread. QueryThread wraps each batch as WAV, asks ReciteText for one
 * or two windows of expected characters, and scores each window with parallel QueryOnlineRun
 * requests. It then moves the recited position by the best result. ReciteText is shared state: the
 * query thread updates scores and position, the tip and delete methods change them from the
 * caller's side, and results reach the OnReciteListener mostly through a Handler.
 */
package com.youdao.hanyu.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.youdao.hanyu.util.TChar;
import com.fenridor.basic.TCounter;
import com.fenridor.basic.TFile;
import com.netease.nis.bugrpt.CrashHandler;
import com.youdao.hanyu.App;
import com.youdao.hanyu.Prop;
import com.youdao.hanyu.data.Datar;
import com.youdao.hanyu.statistics.Stats;
import com.youdao.hanyu.com.youdao.hanyu.utils.SpannableBuilder;

import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReciteAssessHelper {

	public static final int TIPS_ON_WORD = 1;
	public static final int TIPS_ON_SENTENCE = 2;

	// TODO 根据手机硬件修改下面变量值
	final int AudioSource = MediaRecorder.AudioSource.MIC;
	/**
	 * 16 kHz mono 16-bit PCM; the same values are later written into the WAV header and set how
	 * many samples make up a six-second batch in RecordThread.
	 */
	final int SampleRateInHz = 16000;
	final int ChannelConfig = AudioFormat.CHANNEL_IN_MONO;// CHANNEL_IN_MONO;
	final int AudioFormater = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * Minimum buffer size in bytes for this format; RecordThread reads a quarter of this count as
	 * shorts per call, which is half the minimum buffer's duration.
	 */
	final int BufferSizeInBytes = AudioRecord.getMinBufferSize(SampleRateInHz, ChannelConfig, AudioFormater);

	/**
	 * Created on the constructing thread, so callbacks posted through it run on that thread's
	 * looper.
	 */
	Handler handler;

	ReciteText text;
	boolean isReciting;
	AudioRecord recorder;
	RecordThread recordThread;

	File reciteAssessDebugFolder;

	OnReciteListener onReciteListener;

	public ReciteAssessHelper() {
		handler = new Handler();
		// In test mode each request's audio and result are saved below this folder, one subfolder
		// per recording session.
		if(Prop.isTestMode.getBoolean()) {
			reciteAssessDebugFolder = new File(App.debugFolder, "reciteAssessDebug");
			reciteAssessDebugFolder.mkdirs();
		}
	}

	/**
	 * Replaces the whole recitation state; it must be called before start(), since the query, tip
	 * and delete methods all dereference text.
	 */
	public void setText(String str) {
		this.text = new ReciteText(str);
	}

	/**
	 * Does nothing while isReciting is true. The recorder is created once and reused; if it fails
	 * to initialize it is released and cleared so a later call retries, and the caller gets an
	 * exception. Recording begins before the new RecordThread runs, so its wait loop usually sees
	 * RECORDING at once.
	 */
	public void start() {
		if(isReciting) return;
		isReciting = true;

		if(recorder == null) {
			recorder = new AudioRecord(AudioSource, SampleRateInHz, ChannelConfig, AudioFormater, BufferSizeInBytes);
		}

		int state = recorder.getState();
		if(state != AudioRecord.STATE_INITIALIZED){
			if(recorder != null)
				recorder.release();
			recorder = null;
			isReciting = false;
			throw new IllegalArgumentException("Failed to initialize Audio recorder.  State = " + state);
		}

		recordThread = new RecordThread();
		recorder.startRecording();
		recordThread.start();
	}
	/**
	 * Only stops the recorder; RecordThread sees the state change, flushes its batch and finishes
	 * the QueryThread, and isReciting becomes false only when that thread calls onQueryStop.
	 */
	public void pause() {
		if(!isReciting) {
			return;
		}
		recorder.stop();
	}

	/**
	 * Sets the record thread's flag so the next voiced read sends the buffered audio without
	 * waiting for a full six-second batch; start() must have run first.
	 */
	public void setFlushBuf(boolean isFlush){
		recordThread.isFulshNow = true;
	}
	
	/**
	 * Index in the full text of the next character to recite; throws once recitedPos has passed
	 * the last Chinese character.
	 */
	public int getPositon() {
		return text.reciteCNChars[text.recitedPos].posInAll;
	}
	
	/**
	 * 返回值为是否已背诵到文本末尾
	 */
	public boolean isOnTextEnd()
	{	
		// True once recitedPos is on one of the last two Chinese characters or past them.
		if(text.recitedPos == (text.reciteCNChars.length - 1)|| text.recitedPos == (text.reciteCNChars.length - 2)
				|| text.recitedPos == text.reciteCNChars.length)
		{return true;}
		else
		{
			return false;
		}
		
	}
	
	/**
	 * Moves recitation back by one segment: it walks left over non-Chinese characters, then over
	 * the preceding Chinese run, counting both, plus one when it reaches the text start. Example:
	 * chars 0-4 Chinese, 5 not, next char at 6: deletePos 6→5 (del 1), 5→0 (del 6, CN 5), plus 1
	 * gives 7, and recitedPos drops by 5.
	 */
	public int getDeleteNums()
	{
		// Past the end, counting starts from the full text length.
		int deletePos = text.recitedPos < text.reciteCNChars.length ? text.reciteCNChars[text.recitedPos].posInAll : text.reciteAllChars.length;
		int tmp_Del=0;
		int tmp_CN=0;
		
		while(deletePos > 0 && !text.reciteAllChars[deletePos-1].isCN)
		{
			deletePos--;
			tmp_Del++;
		}
		
		while(deletePos > 0 && text.reciteAllChars[deletePos-1].isCN)
		{
			deletePos--;
			tmp_Del++;
			tmp_CN++;
		}
		
		if(deletePos == 0)
		{
			tmp_Del++;
		}
		
		text.delRecitePosNum(tmp_CN);
		
		// Resyncs getArrayText so it next reports only characters from the new position onward.
		text.last_position = text.reciteCNChars[text.recitedPos].posInAll;
		
		return tmp_Del;
		
	}
	
	/**
	 * Steps back one Chinese character, marks it not recited and resyncs last_position.
	 */
	public void deletePosByOne()
	{
		
		text.delRecitePosNum(1);
		text.last_position = text.reciteCNChars[text.recitedPos].posInAll;
	}
	
	/**
	 * Returns a hint and advances recitation past it as though it had been recited; nothing is
	 * given on the final Chinese character or beyond.
	 */
	public String getTips(int type)
	{
		if(text.recitedPos == (text.reciteCNChars.length - 1)) {
			return "";
		}
		StringBuilder tips = new StringBuilder();
		
		if(text.recitedPos >= text.reciteCNChars.length) {
			return "";
		}
		int fromPos = text.reciteCNChars[text.recitedPos].posInAll;
		int tmpCN=0;			
		
		switch(type) {
		case TIPS_ON_WORD:
			// Collects the next three Chinese characters; a non-Chinese one shifts fromPos and
			// repeats i, so A x B C with x non-Chinese yields ABC and fromPos moved by one.
			for(int i=0; i<3 && fromPos+i < text.reciteAllChars.length; i++) {
				if(text.reciteAllChars[fromPos+i].isCN) {
					tips.append(text.reciteAllChars[fromPos+i].c);
				}
				else {
					fromPos++;
					i--;
				}
			}
			// Then appends the non-Chinese characters directly after the third, so the hint stops
			// before the next Chinese character.
			while(fromPos+3 < text.reciteAllChars.length && !text.reciteAllChars[fromPos+3].isCN) {
				tips.append(text.reciteAllChars[fromPos+3].c);
				fromPos++;
			}
			// addRecitePosNum clamps to the last index and sets score 0 on the indices strictly
			// between the old and new positions.
			text.addRecitePosNum(3);		
			text.last_position = text.reciteCNChars[text.recitedPos].posInAll;
		break;
		case TIPS_ON_SENTENCE:
			// Sentence hint: the rest of the current Chinese run plus the non-Chinese characters
			// after it; recitedPos moves by the Chinese count taken.
			while(fromPos < text.reciteAllChars.length && text.reciteAllChars[fromPos].isCN) {
				tips.append(text.reciteAllChars[fromPos].c);
				fromPos++;
				tmpCN++;
			}
			while(fromPos < text.reciteAllChars.length && !text.reciteAllChars[fromPos].isCN) {
				tips.append(text.reciteAllChars[fromPos].c);
				fromPos++;
			}
			text.addRecitePosNum(tmpCN);
			text.last_position = text.reciteCNChars[text.recitedPos].posInAll;
		break;
		}
		
		return tips.toString();
	}

	public void release() {
		if(recorder != null) {
			recorder.release();
		}
	}

	/**
	 * Called by QueryThread as its last step; isReciting is cleared on that thread and the
	 * callback goes through the handler.
	 */
	public void onQueryStop() {
		isReciting = false;
		if(onReciteListener != null)
			handler.post(new Runnable() {
				@Override
				public void run() {
					onReciteListener.onQueryStop();
				}
			});

	}

	/**
	 * Called from the query thread when too few Chinese characters remain; stopping the recorder
	 * ends RecordThread's loop, which in turn finishes the QueryThread.
	 */
	public void onReciteFinish() {
		recorder.stop();
		if(onReciteListener != null)
			handler.post(new Runnable() {
				@Override
				public void run() {
					onReciteListener.onFinish();
				}
			});
	}

	public boolean isReciting() {
		return isReciting;
	}

	public SpannableString getSpannableStr() {
		return text.getSpanableTxt();
	}

	public void setOnReciteListener(OnReciteListener l) {
		this.onReciteListener = l;
	}

	/**
	 * Producer side: reads PCM, drops chunks outside the speech level range, groups the rest into
	 * batches and hands them to its own QueryThread.
	 */
	class RecordThread extends Thread {
		final int bufSize = BufferSizeInBytes/4;
		short[] buf = new short[bufSize];
		List<Short> maxBuf = new LinkedList<Short>();
		final int MaxSec = 6;
		/**
		 * 16000 × 6 = 96000 samples, six seconds of mono audio.
		 */
		final int MaxSize = SampleRateInHz*MaxSec;

		QueryThread queryThread;
		/**
		 * When set, the next voiced chunk sends the current batch even if short; written by
		 * setFlushBuf from another thread.
		 */
		boolean isFulshNow = false;
		
		@Override
		public void run() {
			Log.d("k12", "RecordThread start");

			queryThread = new QueryThread();
			queryThread.start();

			// Polls every 100 ms for about two seconds until the recorder reports RECORDING; on
			// timeout the read loop below does not run if recording never began.
			int ingRes = 0;//2s
			while(recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
				try {
					sleep(100);
					ingRes += 100;
					if(ingRes > 2000) {
						Log.e("k12", "Wait recorder time out");
						break;
					}
				} catch (InterruptedException e) {}
			}
			// Ends when pause() or onReciteFinish() stops the recorder.
			while(recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				try {
					int len = recorder.read(buf, 0, bufSize);
					double decibel = decibel(buf, buf.length);
					if(decibel < 20 || decibel > 90) { //分贝不在说话区间内时忽略
						Log.d("k12", "RecordThread 忽略:"+buf.length+"数据，无人说话 分贝:"+decibel);
						continue;
					}
					
					for(int i=0; i<len; i++) {
						maxBuf.add(buf[i]);
					}
					if(isFulshNow){
						isFulshNow = false;
					}else {
						if(maxBuf.size() < MaxSize)
							continue;					
					}
					queryThread.notifyQuery(maxBuf);
					// A new list is started so the handed-over one belongs to the query thread
					// alone.
					maxBuf = new LinkedList<Short>();

				} catch(Exception e) {
					e.printStackTrace();
				}
			}

			// Audio shorter than a batch is still assessed before finish() lets the query thread
			// exit.
			if(maxBuf.size() > 0) {
				queryThread.notifyQuery(maxBuf);
			}
			queryThread.finish();
			
			Log.d("k12", "RecordThread end");
		}
		
		/**
		 * 分贝计算
		 */
		private double decibel(short[] buffer, int readSize)
		{
			// Mean square of the samples on a 10·log10 scale: with every sample at 100 the mean
			// square is 10000, giving 40; an all-zero buffer gives negative infinity and is
			// dropped. Each square fits in int, the sum is kept in long.
			long sum = 0;
			for (int i = 0; i < buffer.length; i++)
			{
				sum = sum + buffer[i] * buffer[i];
			}

			double ratio = (double) sum / readSize;
			double decibel = 10 * Math.log10(ratio);
			return decibel;
		}
	}

	/**
	 * Consumer that turns each batch into WAV, assesses it and reports progress, one batch at a
	 * time in arrival order; after finish() and an empty queue it closes its client and pool and
	 * calls onQueryStop.
	 */
	class QueryThread extends Thread {
		/**
		 * Synchronized because RecordThread appends while this thread removes.
		 */
		List<List<Short>> pcmDataCache = Collections.synchronizedList(new LinkedList<List<Short>>());
		boolean isRecordFinish;

		TCounter debugWavFileIdx = new TCounter();

		CloseableHttpClient httpClient = HttpClients.createDefault();

		/**
		 * Two threads, matching the at most two windows nextAssessChars returns, so both requests
		 * of a batch run in parallel.
		 */
		ExecutorService onLineQueryPool = Executors.newFixedThreadPool(2);

		File debugFolder;

		public QueryThread() {
			debugFolder = new File(reciteAssessDebugFolder, UUID.randomUUID().toString());
			debugFolder.mkdirs();
		}

		void notifyQuery(List<Short> pcmData) {
			pcmDataCache.add(pcmData);
			// The add happens before taking the monitor, but the wait check below holds the same
			// monitor, so a batch added after that check still wakes the waiting thread.
			synchronized (this) {
				notify();
			}
		}

		void finish() {
			synchronized (this) {
				isRecordFinish = true;
			}
			synchronized (this) {
				notify();
			}
		}

		@Override
		public void run() {
			Log.d("k12", "QueryThread start");
			// Keeps going after finish() until every queued batch is processed.
			while(!isRecordFinish || pcmDataCache.size() > 0) {
				while(!pcmDataCache.isEmpty()) {
					List<Short> pcmData = pcmDataCache.remove(0);

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// DataOutputStream writes each short big-endian; pcm2Wav swaps each byte pair
					// back to little-endian.
					DataOutputStream dos = new DataOutputStream(baos);
					Iterator<Short> iter = pcmData.iterator();
					while(iter.hasNext())
						try {
							dos.writeShort(iter.next());
						} catch (IOException e) {}
					ByteArrayOutputStream finOut = new ByteArrayOutputStream();
					ByteArrayInputStream in = new ByteArrayInputStream(baos.toByteArray());

					// Any exception here drops only this batch; the loop moves on to the next one.
					try {
						pcm2Wav(baos.size(), SampleRateInHz, 1, 16, in, finOut);

						query(finOut.toByteArray());

						if(onReciteListener != null)
							handler.post(new Runnable() {
								@Override
								public void run() {
									// getArrayText gives null when the position did not advance.
									onReciteListener.onTextShow(text.getArrayText());
								}
							});

					} catch (Exception e) {
					}
				}

				synchronized (this) {
					try {
						// Skips waiting when there is work or recording has ended, so nothing is
						// slept through.
						if(isRecordFinish || pcmDataCache.size() > 0) {
						} else {
							wait();
						}
					} catch (InterruptedException e) {
					}
				}
			}
			
			try {
				httpClient.close();
			} catch (IOException e) {
			}

			onLineQueryPool.shutdown();
			onQueryStop();
			
			Log.d("k12", "QueryThread end");
		}


		/**
		 * Assesses one batch against one or two windows in parallel and keeps the window with the
		 * most valid scores; ties go to the earlier window, the one at recitedPos. The winning
		 * scores are stored on those characters and updateRecitePos recomputes progress. When
		 * nextAssessChars gives null, the recitation is finished instead.
		 */
		private void query(byte[] wavData) {
			ReciteChar[][] needAssessChars = text.nextAssessChars();
			if(needAssessChars == null) {
				onReciteFinish();
				return;
			}
			TCounter counter = new TCounter();
			double[][] score = new double[needAssessChars.length][];

			for(int i=0; i<needAssessChars.length; i++) {
				score[i] = new double[needAssessChars[i].length];
				// Each run fills its own score array and bumps the shared counter when done.
				QueryOnlineRun run = new QueryOnlineRun(debugWavFileIdx.inc(), debugFolder, wavData, needAssessChars[i], score[i], counter, needAssessChars.length, httpClient);
				onLineQueryPool.execute(run);
			}

			// Waits unless every request has already finished (its notify would be lost).
			synchronized (counter) {
				try {
					if (!counter.is(needAssessChars.length)) counter.wait();
				} catch (InterruptedException e) {
				}
			}

			double[] maxValidScores = null;
			ReciteChar[] maxValidAssessChars = null;
			int maxValidNum = 0;
			for(int i=0; i<needAssessChars.length; i++) {
				int validNum = 0;
				double[] scores = score[i];
				for(int j=0; j<scores.length; j++) {
					// Lower is better: a score below ValidScore counts as correctly recited.
					if(scores[j] < ReciteChar.ValidScore)
						validNum++;
				}
				if(validNum > maxValidNum) {
					maxValidNum = validNum;
					maxValidScores = scores;
					maxValidAssessChars = needAssessChars[i];
				}
			}
			for(int i=0; i<maxValidAssessChars.length; i++)
				maxValidAssessChars[i].score = maxValidScores[i];
			text.updateRecitePos(maxValidAssessChars);
		}

		/**
		 * Writes a header built from the parameters, multi-byte fields little-endian, then copies
		 * the samples; fileLen must be the PCM byte count. Both streams are closed afterwards.
		 */
		void pcm2Wav(int fileLen, int SampleRateInHz, int channels, int PCMBitdepth,
				InputStream in, OutputStream out) throws Exception
				{
			int packetLen = fileLen + 36 + 12;
			int byteRate = SampleRateInHz * channels * PCMBitdepth / 8;

			byte[] HEAD = {
					0x52, 0x49, 0x46, 0x46,	//RIFF
					(byte) (packetLen & 0xff), (byte) ((packetLen >> 8) & 0xff), (byte) ((packetLen >> 16) & 0xff), (byte) ((packetLen >> 24) & 0xff),
					0x57, 0x41, 0x56, 0x45,	//WAVE
					0x66, 0x6d, 0x74, 0x20,	//fmt
					(byte) PCMBitdepth, 0, 0, 0,
					0x01, 0x00, (byte) channels, 0,
					(byte) (SampleRateInHz & 0xff), (byte) ((SampleRateInHz >> 8) & 0xff), (byte) ((SampleRateInHz >> 16) & 0xff), (byte) ((SampleRateInHz >> 24) & 0xff),
					(byte) (byteRate & 0xff), (byte) ((byteRate >> 8) & 0xff), (byte) ((byteRate >> 16) & 0xff), (byte) ((byteRate >> 24) & 0xff),
					(byte) (channels * PCMBitdepth / 8), 0, 0x10, 0,//sample byte
					0x66, 0x61, 0x63, 0x74,	//fact
					0x04, 0, 0, 0,
					0x00, (byte) 0xbe, 0x00, 0x00,
					0x64, 0x61, 0x74, 0x61,	//data
					(byte) (fileLen & 0xff), (byte) ((fileLen >> 8) & 0xff), (byte) ((fileLen >> 16) & 0xff), (byte) ((fileLen >> 24) & 0xff),
			};

			int size = HEAD.length;
			out.write(HEAD, 0, size);

			int pre, suf;
			// Reads byte pairs and writes them in reverse order; an odd final byte is dropped.
			while(true) {
				//小、大端互换 java默认为大端
				suf = in.read();
				if(suf == -1) break;
				pre = in.read();
				if(pre == -1) break;
				out.write(pre);
				out.write(suf);
			}

			in.close();
			out.close();
				}
	}

	/**
	 * One request for one window; whatever happens it fills scores and counts itself done on lock,
	 * which query() waits on until lockOpen requests have finished.
	 */
	class QueryOnlineRun implements Runnable {
		long debugWavFileIdx;
		File debugFolder;
		TCounter lock; long lockOpen;
		byte[] wavData;
		ReciteChar[] reciteChars;
		double[] scores;
		CloseableHttpClient httpClient;

		public QueryOnlineRun(long debugWavFileIdx, File debugFolder, byte[] wavData, ReciteChar[] reciteChars, double[] scores, TCounter lock, long lockOpen, CloseableHttpClient httpClient) {
			super();
			this.debugWavFileIdx = debugWavFileIdx;
			this.debugFolder = debugFolder;
			this.wavData = wavData;
			this.reciteChars = reciteChars;
			this.scores = scores;
			this.lock = lock;
			this.lockOpen = lockOpen;
			this.httpClient = httpClient;
		}

		@Override
		public void run() {
			StringBuilder ref_text = new StringBuilder();
			for(ReciteChar c : reciteChars)
				if(c.isCN) ref_text.append(c.c);
			Log.d("k12", "Query online start:"+ref_text);

			long queryStartTime = System.currentTimeMillis();
			try {
				String cuid = "123456";
				// Encoded twice, so the URL carries the percent-encoded form of the already
				// encoded text.
				String ref = URLEncoder.encode(ref_text.toString(), "utf-8");
				ref = URLEncoder.encode(ref, "utf-8");
				HttpPost post = new HttpPost(Datar.Url.reciteAssess.getUrl()
						+ "?cuid=" + cuid
						+ "&token=" + "YOUR_RECITE_ASSESS_TOKEN"
						+ "&ref=" + ref);
				ByteArrayEntity body = new ByteArrayEntity(wavData, ContentType.create("audio"));
				post.setEntity(body);

				RequestConfig requestConfig = RequestConfig.custom()
						.setSocketTimeout(8*1000)
						.build();
				post.setConfig(requestConfig);

                CloseableHttpResponse response = httpClient.execute(post);
				try {
				boolean isErr = true;
				if(response.getStatusLine().getStatusCode() == 200) {
					String entity = EntityUtils.toString(response.getEntity(), "utf8");
					JSONObject rst = new JSONObject(entity);
					response.close();
					Log.d("k12", "Query online rst:"+rst);
					Stats.log("action", "classical_voice_submit", "duration", ""+(System.currentTimeMillis() - queryStartTime));

					if(Prop.isTestMode.getBoolean()) {
						File wavFile = new File(debugFolder, debugWavFileIdx+".wav");
						File rstFile = new File(debugFolder, debugWavFileIdx+".txt");
						TFile.write(wavFile, wavData);
						ref_text.append('\n').append(rst);
						TFile.write(rstFile, ref_text.toString());
						debugWavFileIdx++;
					}

					// A ret_code other than 1 or a word not matching the expected character
					// throws, which scores the whole window as not recited.
					if(rst.optInt("ret_code") != 1) throw new Exception("AssessRstErr:"+rst.toString());
					JSONArray result = rst.getJSONArray("result");
					for(int i=0; i<reciteChars.length; i++) {
						JSONObject wordObj = result.optJSONObject(i);
						String word = wordObj.optString("word");
						char c = word.charAt(0);
						if(c != reciteChars[i].c) throw new Exception("AssessRstNotEqual:"+c+'-'+reciteChars[i].c);
						// A missing word_score counts as 1, not recited.
						double rstScore = wordObj.optDouble("word_score", 1.0);
						scores[i] = rstScore;
					}
					isErr = false;
				}
				// Non-200 status: every character in the window is scored 1.
				if(isErr) {
					Log.d("k12", "voice server error");
					Stats.log("action", "classical_voice_submit", "duration", "-1000");
					for(int i=0; i<scores.length; i++)
						scores[i] = 1;
				}
				} finally {
					response.close();
				}
			} catch(ConnectTimeoutException e) {

				// Called directly on the pool thread, not through the handler.
				onReciteListener.onQueryTimeout();

				Log.e("k12", "queryonline timeout");
				for(int i=0; i<scores.length; i++)
					scores[i] = 1;
			} catch(Exception e) {
				e.printStackTrace();
				CrashHandler.uploadCatchedException(e);
				for(int i=0; i<scores.length; i++)
					scores[i] = 1;
			} finally {
				// Increment, then check under the monitor; with the check in query() this keeps
				// the last completion from being missed.
				lock.inc();
				synchronized(lock) {
					if(lock.is(lockOpen)) lock.notify();
				}
			}
		}
	}

	/**
	 * Recitation state: the full text, its Chinese characters and recitedPos, the index in
	 * reciteCNChars of the next expected character.
	 */
	public static class ReciteText {
		ReciteChar[] reciteAllChars;
		ReciteChar[] reciteCNChars;

		final int PrevCharOffset = 0;
		/**
		 * Each window starts at recitedPos and covers up to 30 Chinese characters.
		 */
		final int NextCharOffset = 30;
		/**
		 * A run of at least three valid characters is needed to move progress; fewer than three
		 * remaining ends the recitation.
		 */
		final int MinConsecutiveValidNum = 3;

		int recitedPos = 0;

		//上一次评测 出现位置错乱的偏背节点
		int prevAssessRstDoubtRecitePos = -1;

		/**
		 * Wraps each character, recording its index in the full text and, for Chinese ones, in
		 * reciteCNChars.
		 */
		public ReciteText(String str){
			reciteAllChars = new ReciteChar[str.length()];
			List<ReciteChar> cns = new ArrayList<ReciteChar>();
			for(int i=0; i<str.length(); i++) {
				ReciteChar c = new ReciteChar(str.charAt(i), i);
				reciteAllChars[i] = c;
				if(c.isCN) {
					c.posInCN = cns.size();
					cns.add(c);
				}
			}
			reciteCNChars = cns.toArray(new ReciteChar[cns.size()]);
		}

		/**
		 * @return 待评估的文本段数组，已接近文本末尾时返回null
		 */
		public ReciteChar[][] nextAssessChars() {
			// Example: with 40 Chinese characters this returns null from recitedPos 37; at
			// recitedPos 12 the window is 12..39, 28 characters.
			if(recitedPos >= reciteCNChars.length - MinConsecutiveValidNum) return null;

			// A second window is added only when the previous result left a doubt position.
			ReciteChar[][] nextAssessChars = new ReciteChar[prevAssessRstDoubtRecitePos==-1?1:2][];

			int start = Math.max(0, recitedPos+PrevCharOffset);
			int end = Math.min(recitedPos+NextCharOffset, reciteCNChars.length);
			int len = end-start;
			ReciteChar[] firstChars = new ReciteChar[len];
			System.arraycopy(reciteCNChars, start, firstChars, 0, len);
			nextAssessChars[0] = firstChars;

			if(prevAssessRstDoubtRecitePos != -1) {
				start = Math.max(0, prevAssessRstDoubtRecitePos+PrevCharOffset);
				end = Math.min(prevAssessRstDoubtRecitePos+NextCharOffset, reciteCNChars.length);
				len = end-start;
				ReciteChar[] doubtChars = new ReciteChar[len];
				System.arraycopy(reciteCNChars, start, doubtChars, 0, len);
				nextAssessChars[1] = doubtChars;
			}

			return nextAssessChars;
		}

		/**
		 * 更新背诵进度
		 */
		public void updateRecitePos(ReciteChar[] assessChars) {
			//偏背节点由连续3个正常降为<3个正常 后寻找
			int lastConsecutiveValidNum = consecutiveValidNum(assessChars, assessChars.length-1, -1);
			// A trailing run of one or two valid characters marks the window's last character as a
			// doubt point to assess again; zero, or three or more, clears it.
			if(lastConsecutiveValidNum <= 0 || lastConsecutiveValidNum >= MinConsecutiveValidNum) {
				prevAssessRstDoubtRecitePos = -1;
			} else {
				ReciteChar c = assessChars[assessChars.length-1];
				prevAssessRstDoubtRecitePos = c.posInCN;
			}

			// Progress is the end of the last run of at least three valid characters anywhere in
			// the text. Example: valid 0-9, invalid 10, valid 11-12 gives recitedPos 10; with no
			// such run recitedPos stays.
			for(int i=reciteCNChars.length-1; i>=0; i--) {
				ReciteChar c = reciteCNChars[i];
				if(c.isValid() && consecutiveValidNum(reciteCNChars, i, -1) >= MinConsecutiveValidNum) {
					recitedPos = i+1;
					break;
				}
			}
		}
		
		
		/**
		 * Clamps at 0, sets score 1 on characters from the new up to the old position so they show
		 * as not recited, and clears the doubt point; non-positive input does nothing.
		 */
		public void delRecitePosNum(int delNum)
		{
			if(delNum>0)
			{
				int tmp_pos = recitedPos;
				recitedPos = recitedPos-delNum;
				if(recitedPos < 0)
				{recitedPos = 0;}
				for(int i= recitedPos;i<tmp_pos;i++)
				{
					reciteCNChars[i].score = 1;
				}
				prevAssessRstDoubtRecitePos = -1;
			}
			
		}

		public void addRecitePosNum(int addNum){
			if(addNum>0)
			{
				int tmp_pos = recitedPos;
				recitedPos = recitedPos+addNum;
				// Clamped to the last index, not to the length.
				if(recitedPos >= reciteCNChars.length)
				{recitedPos = reciteCNChars.length - 1;}
				
				for(int i = tmp_pos+1;i<recitedPos;i++)
				{
					reciteCNChars[i].score = 0;
				}
				prevAssessRstDoubtRecitePos = -1;
			}
		}
		
		/**
		 * Counts valid characters from start, stepping by step, until an invalid one or the array
		 * edge; 0 when start is out of range.
		 */
		private int consecutiveValidNum(ReciteChar[] chars, int start, int step) {
			int num = 0;
			int i = start;
			if(i < 0 || i > chars.length-1) return num;
			ReciteChar c = chars[i];
			while(c.isValid()) {
				num++;
				i+=step;
				if(i < 0) return num;
				if(i > chars.length-1) return num;
				c = chars[i];
			}
			return num;
		}

		/**
		 * Colors each character before the current position black if valid and red if not; the
		 * whole text is shown once progress is near the end.
		 */
		SpannableString getSpanableTxt() {
			SpannableBuilder builder = new SpannableBuilder();

			int pos;
			if(recitedPos >= reciteCNChars.length - MinConsecutiveValidNum) {
				pos = reciteAllChars.length;
			} else {
				pos = reciteCNChars[recitedPos].posInAll;
			}
			for(int i=0; i<pos; i++) {
				ReciteChar c = reciteAllChars[i];
				builder.append(String.valueOf(c.c), new ForegroundColorSpan(c.isValid()?0xFF000000:0xFFFF0000));
			}
			return builder.build();
		}

		/**
		 * Index in reciteAllChars up to which getArrayText has reported; helper methods reset it
		 * when they move recitedPos.
		 */
		int last_position = 0;

		/**
		 * Returns only characters since the last call as pairs of character code and valid flag,
		 * then advances last_position; null when the position did not move forward. Example:
		 * last_position 4, position 10 gives six pairs for chars 4-9.
		 */
		int[][] getArrayText() {
			int[][] tmpArray;
			int pos;
			if(recitedPos >= reciteCNChars.length - MinConsecutiveValidNum) {
				pos = reciteAllChars.length;
			} else {
				pos = reciteCNChars[recitedPos].posInAll;
			}

			if(last_position == pos || pos < last_position){
				return null;
			}else{
				//每项为字符值与是否有效标记
				tmpArray = new int[pos - last_position][2];
			}

			for(int i=0;i< pos - last_position ;i++)
			{
				ReciteChar cur_word = reciteAllChars[last_position+i];
				tmpArray[i][0] = cur_word.c;
				tmpArray[i][1] = cur_word.isValid() ? 1 : 0;
			}

			last_position = pos;

			return tmpArray;
		}

		@Override
		public String toString() {
			// Chinese characters are followed by (1) when valid, (0) otherwise.
			StringBuilder sb = new StringBuilder();
			for(ReciteChar c : reciteAllChars)
				if(!c.isCN) sb.append(c.c);
				else sb.append(c.c).append('(').append(c.isValid()?'1':'0').append(')');
			return sb.toString();
		}
	}

	/**
	 * One character of the text with its two positions and latest assessment score.
	 */
	public static class ReciteChar {
		public char c;
		public boolean isCN;
		public int posInCN;
		public int posInAll;
		public double score;

		//TODO 准确性待测
		static final double ValidScore = 0.2;

		public ReciteChar(char c, int posInAll) {
			this.c = c;
			this.posInAll = posInAll;
			this.isCN = TChar.CHINESE == TChar.checkType(c);
			// Chinese characters start at 1, not recited; others start at 0 and so always count as
			// valid.
			this.score = isCN ? 1 : 0;
		}

		public boolean isValid() {
			return score < ValidScore;
		}
	}

	/**
	 * onFinish, onTextShow and onQueryStop are posted through the helper's handler; onQueryTimeout
	 * runs on a pool thread.
	 */
	public static interface OnReciteListener {
		void onFinish();
		
		void onTextShow(int[][] showText);
		
		void onQueryStop();

		void onQueryTimeout();
	}

}
