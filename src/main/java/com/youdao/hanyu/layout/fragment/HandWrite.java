/*
 * Turns handwriting on a HandWriteCanvas into candidate characters fetched from a web service, and
 * passes the character the user picks to an OnHandwriteInput listener. When the canvas reports its
 * strokes to onWriteOnce, every point is scaled into a 256 by 256 grid and written as six digits,
 * with strokes split by '.', and queryOnline sends the result in a GET request. The response
 * string is used as the list of candidates, one per character, and showCandidateDefs spreads it
 * over a fixed row of TextViews; the adapter fills a scrollable grid with the full list when it
 * has 7 or more characters. queryOnlineTimestamp is shared by queryOnline, its callback and clean,
 * so responses from older or cancelled requests are dropped.
 */
package com.youdao.hanyu.layout.fragment;

import android.app.Fragment;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.data.Datar;
import com.youdao.hanyu.com.youdao.hanyu.view.HandWriteCanvas;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import okhttp3.Call;

public class HandWrite extends Fragment implements HandWriteCanvas.OnWriteListener{
    /**
     * Side of the square grid that points are scaled into; points that land on 0 or 256 are
     * dropped, so each coordinate sent is between 1 and 255 and fits in three digits.
     */
    private static final int maxCoord = 256;
    private static final long maxWriteInterval = 2000;  // 2s

    /**
     * Fixed row of candidate slots built in onCreateView; slot i shows candidateChars.charAt(i).
     */
    private List<TextView> candidateDefs = new ArrayList<>();
    private CandidateAdapter adapter;
    /**
     * Characters from the last response that was applied; when it is empty, backspace is sent to
     * the listener and undo clears the panel.
     */
    private String candidateChars = "";
    private OnHandwriteInput onHandwriteInput;
    private long writeTimestamp;
    /**
     * Time of the latest request; a response is applied only if this still equals its own request
     * time, and clean sets it to 0 so pending responses are ignored.
     */
    private long queryOnlineTimestamp;

    /**
     * Kept so that CandidateAdapter.getView can inflate grid cells.
     */
    private LayoutInflater inflater;

    @ViewInject(id = R.id.handwrite_writecanvas)
    private HandWriteCanvas handWriteCanvas;
    @ViewInject(id = R.id.handwrite_candidate_container)
    private ViewGroup candidateDefContainer;
    @ViewInject(id = R.id.hanwrite_candidate_more_btn)
    private View btnCandidateMore;
    @ViewInject(id = R.id.hanwrite_candidate_more_ic)
    private View icCandidateMore;
    @ViewInject(id = R.id.handwrite_candidate_more_container)
    private GridView candidateMoreContainer;
    @ViewInject(id = R.id.handwrite_backspace)
    private View btnBackspace;
    @ViewInject(id = R.id.handwrite_undo)
    private View btnUndo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.handwrite_panel, container, false);
        // Fills the @ViewInject fields from the inflated view, so it must run before any of them
        // is used.
        FinalActivity.initInjectedView(this, view);
        // Cleared because onCreateView can run again for the same fragment, and TextViews from an
        // older view would otherwise stay in the list.
        candidateDefs.clear();
        // Stops one short of the child count, so the container's last child is not a slot; every
        // earlier child must be a TextView.
        for(int i=0;i<candidateDefContainer.getChildCount()-1;i++){
            TextView candidate = (TextView) candidateDefContainer.getChildAt(i);
            candidate.setOnClickListener(candidateClick);
            candidateDefs.add(candidate);
        }
        btnCandidateMore.setOnClickListener(moreClick);
        adapter = new CandidateAdapter();
        candidateMoreContainer.setAdapter(adapter);
        // Grid clicks are not handled here; the TextView in each cell gets candidateClick in
        // getView instead.
        candidateMoreContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        handWriteCanvas.setOnWriteListener(this);
        btnBackspace.setOnClickListener(backspaceClick);
        btnUndo.setOnClickListener(undoClick);
        return view;
    }

    @Override
    public void onWriting() {
    }

    @Override
    public void onWriteOnce(List<List<Point>> pathPoints) {
        // With no strokes left the panel is reset and no request is sent.
        if(pathPoints.size() == 0){
            clean();
            return;
        }
        // Canvas pixels are scaled to the grid; on a canvas 512 pixels wide, xRate is 0.5 and
        // x=300 becomes 150.
        double xRate = maxCoord / (double)handWriteCanvas.getWidth();
        double yRate = maxCoord / (double)handWriteCanvas.getHeight();
        StringBuilder strokes = new StringBuilder();
        int pn = 0;
        for(List<Point> points : pathPoints){
            StringBuilder stroke = new StringBuilder();
            for(Point point : points){
                // The cast truncates, so a point at x=1 on that canvas becomes 0 and is dropped by
                // the bounds check.
                int x = (int)(point.x * xRate);
                int y = (int)(point.y * yRate);
                // 舍弃边界像素
                if(x > 0 && y > 0 && x < maxCoord && y < maxCoord){
                    // Each kept point adds six digits; (7, 150) becomes "007150".
                    stroke.append(String.format("%03d",x));
                    stroke.append(String.format("%03d",y));
                    pn++;
                }
            }
            // Every stroke ends with '.', even if all its points were dropped, so there is one
            // segment per stroke.
            strokes.append(stroke).append('.');
        }
        // pn counts kept points across all strokes, not strokes.
        queryOnline(pn, strokes.toString());
    }

    /**
     * Sends n (the point count) and d (the stroke data) together with the fixed c and cs values,
     * without blocking; the callback uses the whole response body as the candidate characters, in
     * order.
     */
    public void queryOnline(int n, String d){
        HashMap<String, String> params = new HashMap<>();
        params.put("c", "0");
        params.put("n", String.valueOf(n));
        params.put("d", d);
        params.put("cs", "utf8");
        final long timestamp = System.currentTimeMillis();
        queryOnlineTimestamp = timestamp;
        OkHttpUtils.get()
                .url(Datar.Url.handWrite.getUrl())
                .addParams(params)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        // On failure the error is only logged, and the candidates shown before
                        // stay as they were.
                        Log.d("handwrite", "OkHttp onError");
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.d("handwrite",response);
                        // Also skipped once the fragment is detached, because showCandidateDefs
                        // loads animations with the activity.
                        if(queryOnlineTimestamp == timestamp && getActivity() != null){
                            candidateChars = response;
                            showCandidateDefs();
                        }
                    }
                });
    }

    /**
     * Shows one character in each of the first min(length, slots) slots and hides the rest; with 8
     * slots and the response "abc", slots 0 to 2 show a, b and c and slots 3 to 7 are hidden.
     */
    public void showCandidateDefs(){
        int y = Math.min(candidateChars.length(),candidateDefs.size());
        int i;
        for(i=0;i<y;i++){
            String s = i < candidateChars.length() ? String.valueOf(candidateChars.charAt(i)) : "";
            candidateDefs.get(i).setText(s);
            candidateDefs.get(i).setVisibility(View.VISIBLE);
        }
        for(;i<candidateDefs.size();i++){
            candidateDefs.get(i).setVisibility(View.INVISIBLE);
        }
        // The more button depends only on the length being at least 7, not on how many slots
        // exist.
        btnCandidateMore.setVisibility(candidateChars.length() < 7 ? View.GONE : View.VISIBLE);
        // An open grid is closed so that the new results appear in the row.
        if(candidateMoreContainer.getVisibility() == View.VISIBLE){
            candidateMoreContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.up_out));
            candidateMoreContainer.setVisibility(View.GONE);
            // Level 0 on the icon marks the grid as closed; moreClick sets level 1 while the grid
            // is open.
            icCandidateMore.getBackground().setLevel(0);
        }
    }

    /**
     * Drops the candidates, cancels any pending response, clears the canvas and hides the slots
     * and the grid.
     */
    public void clean(){
        candidateChars = "";
        queryOnlineTimestamp = 0;
        handWriteCanvas.clean();
        for(TextView textView : candidateDefs){
            textView.setVisibility(View.INVISIBLE);
        }
        if(candidateMoreContainer.getVisibility() == View.VISIBLE){
            candidateMoreContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.up_out));
            candidateMoreContainer.setVisibility(View.GONE);
            icCandidateMore.getBackground().setLevel(0);
        }
    }

    /**
     * Toggles the grid. Opening it gives the adapter the full string and hides the row; closing it
     * sets the grid to GONE first, so showCandidateDefs only refills the row.
     */
    private View.OnClickListener moreClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(candidateMoreContainer.getVisibility() == View.VISIBLE){
                candidateMoreContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.up_out));
                candidateMoreContainer.setVisibility(View.GONE);
                icCandidateMore.getBackground().setLevel(0);

                showCandidateDefs();
            }else{
                // The adapter redraws only when the string has changed.
                adapter.setCandidateChars(candidateChars);
                candidateMoreContainer.setVisibility(View.VISIBLE);
                candidateMoreContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.down_in));
                icCandidateMore.getBackground().setLevel(1);
                for(TextView textView : candidateDefs){
                    textView.setVisibility(View.INVISIBLE);
                }
                // Scrolls back to the top so that the first candidates are seen first.
                candidateMoreContainer.scrollTo(0,0);
            }
        }
    };

    /**
     * With no candidates a '\b' is sent to the listener; otherwise the current writing and its
     * candidates are dropped.
     */
    private View.OnClickListener backspaceClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(TextUtils.isEmpty(candidateChars)){
                if(onHandwriteInput != null) onHandwriteInput.input('\b');
            }else{
                clean();
            }
        }
    };

    /**
     * With no candidates the panel is cleared; otherwise the last step on the canvas is undone.
     */
    private View.OnClickListener undoClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(TextUtils.isEmpty(candidateChars)){
                clean();
            }else{
                handWriteCanvas.undo();
            }
        }
    };

    /**
     * Shared by the row slots and the grid cells: the first character of the label is sent, empty
     * labels are ignored, and the panel is then reset for the next character.
     */
    private View.OnClickListener candidateClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String candidateTxt = ((TextView)v).getText().toString();
            if(!TextUtils.isEmpty(candidateTxt)){
                if(onHandwriteInput != null) onHandwriteInput.input(candidateTxt.charAt(0));
                HandWrite.this.clean();
            }
        }
    };

    /**
     * Shows one cell per character of its own copy of the string, which only moreClick sets; until
     * then it is null and the count is 0.
     */
    class CandidateAdapter extends BaseAdapter{
        private String candidateChars;

        public void setCandidateChars(String chars){
            // The comparison avoids redrawing when the grid is reopened with the same candidates;
            // chars must not be null.
            if(!chars.equals(candidateChars)){
                candidateChars = chars;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return candidateChars == null ? 0 : candidateChars.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused, so the text and listener are set again on every call.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.handwrite_candidate, null);
            }
            TextView candidate = (TextView) convertView.findViewById(R.id.hanwrite_candidate);
            candidate.setOnClickListener(candidateClick);
            candidate.setText(String.valueOf(candidateChars.charAt(position)));
            return convertView;
        }
    }

    public void setOnHandwriteInput(OnHandwriteInput onHandwriteInput) {
        this.onHandwriteInput = onHandwriteInput;
    }

    /**
     * Receives each chosen character, and '\b' when backspace is pressed with no candidates.
     */
    public interface OnHandwriteInput{
        void input(char c);
    }
}
