/*
 * Turns handwriting on the canvas into characters for a host listener. Each time a stroke ends,
 * every stroke written so far is scaled to a 0-256 grid and encoded as digits. The result goes to
 * a remote recognition endpoint, and the reply's characters fill the candidate views, one per
 * view. Tapping a candidate passes its first character on and clears the canvas and the
 * candidates; backspace passes '\b'. queryOnlineTimestamp links each reply to the latest request.
 */
package com.zalleren.handwrite;

import android.app.Fragment;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalleren.handwrite.view.WriteCanvas;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class HandWrite extends Fragment implements WriteCanvas.OnWriteListener{

    private static final long maxWriteInterval = 2000;
    private long writeTimestamp;

    private LayoutInflater inflater;
    private ViewGroup candidateContainer;
    private WriteCanvas writeCanvas;
    private View btnClean;
    private List<TextView> candidates = new ArrayList<>();
    private OnHandwriteInput onHandwriteInput;
    private View btnBackspace;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.handwrite_lib_panel, container, false);
        candidateContainer = (ViewGroup) view.findViewById(R.id.handwrite_candidate_container);
        // Every child of the container must be a TextView, since each is cast and wired to
        // candidateClick.
        for(int i = 0; i < candidateContainer.getChildCount(); i++){
            TextView candidate = (TextView) candidateContainer.getChildAt(i);
            candidate.setOnClickListener(candidateClick);
            candidates.add(candidate);
        }
        writeCanvas = (WriteCanvas) view.findViewById(R.id.handwrite_writecanvas);
        btnBackspace = view.findViewById(R.id.handwrite_backspace);
        btnClean = view.findViewById(R.id.handwrite_clean);
        writeCanvas.setOnWriteListener(this);
        btnBackspace.setOnClickListener(backspaceClick);
        btnClean.setOnClickListener(cleanClick);
        return view;
    }

    private View.OnClickListener backspaceClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(onHandwriteInput != null){
                onHandwriteInput.input('\b');//向输入框提交一个退格字符
            }
        }
    };

    private View.OnClickListener cleanClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            writeCanvas.clean();
            // Zero never equals a request's timestamp, so any reply still in flight is dropped
            // instead of refilling the cleared candidates.
            queryOnlineTimestamp = 0;
            for(TextView candidate : candidates){
                candidate.setText("");
            }
        }
    };

    private View.OnClickListener candidateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //将字符提交到编辑框
            String candidateTxt = (String) ((TextView)v).getText();
            if(!TextUtils.isEmpty(candidateTxt)){
                // Clearing the canvas reports an empty stroke list, which onWriteOnce ignores, so
                // no new query starts.
                writeCanvas.clean();
                queryOnlineTimestamp = 0;
                if(onHandwriteInput != null){
                    onHandwriteInput.input(candidateTxt.charAt(0));
                }
                for(TextView textView : candidates){
                    textView.setText("");
                }
            }
        }
    };

    @Override
    public void onWriting() {
    }

    @Override
    public void onWriteOnce(List<List<Point>> pathPoints) {
        // Reached after clean or after an undo of the last stroke; nothing is sent for an empty
        // drawing.
        if(pathPoints.size() == 0) return;
        //对输入笔迹进行处理，缩放到0-256的坐标系
        double xRate = (double)maxCoord / writeCanvas.getWidth();
        double yRate = (double)maxCoord / writeCanvas.getHeight();
        int pn = 0;//点个数
        StringBuilder strokes = new StringBuilder();//每一笔迹之间，用点号分割
        for(List<Point> points : pathPoints){
            StringBuilder stroke = new StringBuilder();
            for(Point point: points){
                int x = (int) (point.x*xRate);
                int y = (int) (point.y*yRate);
                // Points on or past the grid edges are dropped and not counted, so n can be
                // smaller than the number of touch samples.
                if(x > 0 && y > 0 && x < maxCoord && y < maxCoord){
                    stroke.append(String.format("%03d", x));
                    stroke.append(String.format("%03d", y));
                    pn++;
                }
            }
            strokes.append(stroke).append('.');
        }

        // Every stroke since the last clean is sent each time, so each query recognises the whole
        // drawing so far.
        queryOnline(pn, strokes.toString());
    }

    private static final int maxCoord = 256;


    private long queryOnlineTimestamp;
    /**
     * Created on the first query and shared by every HandWrite instance.
     */
    private static FinalHttp fh;
    public void queryOnline(final int n, final String d){
        if(fh == null){
            fh = new FinalHttp();
        }
        AjaxParams params = new AjaxParams();
        params.put("c", "0");
        params.put("n", String.valueOf(n));
        params.put("d", d);
        params.put("cs", "utf8");
        final long timestamp = System.currentTimeMillis();
        // Recorded before the request goes out; a later query or a clean overwrites it.
        queryOnlineTimestamp = timestamp;
        fh.get("https://dict.youdao.com/handwrite", params, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String s) {
                Log.d("handwrite", s);
                // Only the newest query's reply is shown; replies to earlier queries are logged
                // and discarded.
                if(queryOnlineTimestamp == timestamp){
                    showCandidates(s);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                Log.d("handwrite", errorNo + strMsg);
            }

        });
    }

    public void showCandidates(String str){
        for(int i = 0; i < candidates.size(); i++){
            // Example: reply "ab" with three candidate views gives "a", "b" and an empty third
            // view; characters beyond the view count are ignored.
            String s = i < str.length() ? String.valueOf(str.charAt(i)) : "";
            candidates.get(i).setText(s);
        }
    }


    public void setOnHandwriteInput(OnHandwriteInput onHandwriteInput) {
        this.onHandwriteInput = onHandwriteInput;
    }

    /**
     * Receives each committed character: a chosen candidate's first character, or '\b' from the
     * backspace button.
     */
    public interface OnHandwriteInput{
        void input(char c);
    }
}
