/*
 * Wraps a speech recognition client for checking a full-text recitation. The constructor builds a
 * WordsRenderStragety from the recitation data and gives the shared client its API credentials.
 * startRecognition sends the strategy's Chinese-only reference text to the client's assessment
 * call and toasts the start status. Recognition messages go raw to the ReciteServerListener, and
 * render turns such a message into styled paragraphs through the strategy. Tips, paragraph count
 * and the finish listener are all delegated to that same strategy.
 */
package com.youdao.hanyu.com.youdao.hanyu.player.recite;

import android.content.Context;
import android.widget.Toast;

import com.netease.speechrecognition.OnSpeechClientStatusChangeListener;
import com.netease.speechrecognition.SpeechRecognitionClient;
import com.netease.speechrecognition.SpeechRecognitionConfig;
import com.youdao.hanyu.com.youdao.hanyu.utils.SpannableBuilder;

import java.util.ArrayList;

public class ReciteFullTextClient {

    private static final String API_KEY="YOUR_API_KEY";
    private static final String API_SECRET = "YOUR_API_SECRET";

	private ReciteServerListener reciteServerListener;
	private AbstractReciteDataParseStragety mReciteDataParser;
    private SpeechRecognitionClient client;
    private Context mContext;
    private SpeechRecognitionConfig config;

    /**
     * Only two status values forward msg, and every other status is ignored. reciteServerListener
     * is dereferenced directly here, so it must be non-null.
     */
    private OnSpeechClientStatusChangeListener onRecognizeListener = new OnSpeechClientStatusChangeListener() {
        @Override
        public void onClientStatusChange(int status, String msg) {
        	switch (status) {
            /**表示获取到识别结果**/
            case 8195:
            case 8196:
            	reciteServerListener.onMessage(msg);
                break;
            default:
                break;
        }
        }

        @Override
        public void onError(int level, int errmsg) {
        // Errors are matched on the level first and then on the code within it; any pair not
        // listed shows no toast.
        switch (level) {
            case 16384:
            	if (16385 == errmsg) {
            		Toast.makeText(mContext, "无读取手机状态码权限", Toast.LENGTH_SHORT).show();
            	} else if (16386 == errmsg) {
            		Toast.makeText(mContext, "No Voice Detected!", Toast.LENGTH_SHORT).show();
            	}
                break;
            case 24576:
            	if (24577 == errmsg) {
            		Toast.makeText(mContext, "网络连接失败", Toast.LENGTH_SHORT).show();
            	 }
                break;
            case 20480:
            	if (20481 == errmsg) {
            		Toast.makeText(mContext, "录音设备不可用", Toast.LENGTH_SHORT).show();
            	} else if (20482 == errmsg) {
            		Toast.makeText(mContext, "录音参数不合法", Toast.LENGTH_SHORT).show();
            	} else if (20483 == errmsg) {
            		Toast.makeText(mContext, "无录音权限", Toast.LENGTH_SHORT).show();
            	}
                break;
            case 28672:
            	if (28673 == errmsg) {
            		Toast.makeText(mContext, "上传音频失败", Toast.LENGTH_SHORT).show();
            	} else if(28674 == errmsg) {
            		Toast.makeText(mContext, "服务器负载过大", Toast.LENGTH_SHORT).show();
            	} else if(28675 == errmsg) {
            		Toast.makeText(mContext, "音频传输超时，请重新测试", Toast.LENGTH_SHORT).show();
            	} else if(28676 == errmsg) {
            		Toast.makeText(mContext, "ref内容不合法", Toast.LENGTH_SHORT).show();
            	}
                break;
            default:
                break;
            }
        }

		@Override
		public void onClientStop() {
		}
    };
    
    public ReciteFullTextClient(Context context, String reciteData ,ReciteServerListener reciteServerListener){
    	this.mContext = context;	
		this.reciteServerListener = reciteServerListener;
		
		// The parsing, rendering, tip and paragraph-count methods below all go through this one
		// strategy instance.
		mReciteDataParser = new WordsRenderStragety(mContext, reciteData);

        client  = SpeechRecognitionClient.getInstance(mContext);
        // Credentials are set here in the constructor, so they are always in place before
        // startRecognition can run.
        client.setTokenApis(API_KEY,API_SECRET);

        config = new SpeechRecognitionConfig();

    }
    
    public int getCheckedParagraphs(){
    	return mReciteDataParser.getCkechParagraphNum();
    }
    
    public void setReciteFinishListener(AbstractReciteDataParseStragety.ReciteFinishListener finishListener){
    	mReciteDataParser.setReciteFinishListener(finishListener);
    }
    
    public void stopClient(){
    	client.stopSpeechRecognition();
    }
    
    public String getTips(){
    	return mReciteDataParser.getTipsString();
    }
    
    public ArrayList<SpannableBuilder> render(String result){
    	// Parsing also updates the strategy's length-change flag, so rendering the same message
    	// twice makes the second pass report no change.
    	return mReciteDataParser.renderText(mReciteDataParser.parseResult(result));
    }
    
    public void startRecognition(){
    	// The returned code selects the toast shown, and any code not listed is ignored silently.
    	int ret = client.startSpeechAssess(mReciteDataParser.getReciteChineseWords(), config, onRecognizeListener);
        switch (ret) {
        case 12288:
            Toast.makeText(mContext,"启动成功，开始工作", Toast.LENGTH_SHORT).show();
            break;
        case 12289:
            Toast.makeText(mContext,"启动失败，网络不可用", Toast.LENGTH_SHORT).show();
            break;
        case 12290:
            Toast.makeText(mContext,"启动失败，参数错误, 配置不可为空", Toast.LENGTH_SHORT).show();
            break;
        case 12291:
            Toast.makeText(mContext,"启动失败，参数错误, 侦听不可为空", Toast.LENGTH_SHORT).show();
            break;
        case 12292:
            Toast.makeText(mContext,"启动失败，上一个识别正在进行中", Toast.LENGTH_SHORT).show();
            break;
        case 12293:
            Toast.makeText(mContext,"启动失败，资源已释放", Toast.LENGTH_SHORT).show();
            break;
        case 12294:
            Toast.makeText(mContext,"启动失败，ref内容不可为空", Toast.LENGTH_SHORT).show();
            break;
        default:
            break;
        }
    }
    
    public interface ReciteServerListener {
    	public void onMessage(String recognition);
    }
}
