/*
 * Handwriting panel. When each stroke ends on the canvas, every stroke so far is scaled to a
 * 256-by-256 grid. Each point is encoded as two 3-digit numbers, and the strokes are joined with
 * '.' and sent through YuwenClient.queryOnline. Each character of a successful response is one
 * candidate. Candidates fill a fixed row of slots, and a "more" grid opens when there are 7 or
 * more. Tapping a candidate passes it to OnHandwriteInput and resets the panel. A per-request
 * timestamp drops responses that are not from the latest request or that arrive after clean.
 */
package com.youdao.hanyu.com.youdao.hanyu.view;

import android.app.Fragment;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.youdao.hanyu.R;
import com.youdao.hanyu.com.youdao.hanyu.annotation.Injector;
import com.youdao.hanyu.com.youdao.hanyu.annotation.ViewId;
import com.youdao.hanyu.com.youdao.hanyu.callback.YuwenCallBack;
import com.youdao.hanyu.com.youdao.hanyu.network.BaseYuwenClient;
import com.youdao.hanyu.com.youdao.hanyu.network.YuwenClient;

import java.util.ArrayList;
import java.util.List;

public class HandWrite extends Fragment implements HandWriteCanvas.OnWriteListener {

    @ViewId(R.id.handwrite_writecanvas)
    private HandWriteCanvas          handWriteCanvas;
    @ViewId(R.id.handwrite_backspace)
    private View                     btnBackspace;
    @ViewId(R.id.handwrite_undo)
    private View                     btnUndo;
    @ViewId(R.id.handwrite_candidate_container)
    ViewGroup                        candidateDefContainer;
    /**
     * One slot per child of the candidate container, except its last child.
     */
    List<TextView>                   candidateDefs = new ArrayList<TextView>();
    @ViewId(R.id.hanwrite_candidate_more_btn)
    private View                     btnCandidateMore;
    @ViewId(R.id.hanwrite_candidate_more_ic)
    private View                     icCandidateMore;
    @ViewId(R.id.handwrite_candidate_more_container)
    private GridView                 candidateMoreContainer;
    private LayoutInflater           inflater;
    private long                     writeTimestamp;
    /**
     * Time of the latest request; clean sets it to 0 so every pending response is ignored.
     */
    private long                     queryOnlineTimestamp;
    /**
     * Each character is one candidate; empty means no candidates are shown.
     */
    private String                   candidateChars = "";
    private static final long        maxWriteInterval     = 2000;
    /**
     * Grid side that canvas coordinates are scaled to.
     */
    private static final int         maxCoord             = 256;
    private OnHandwriteInput         onHandwriteInput;
    private CandidateAdapter         adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.handwrite_panel, container, false);
        // Fills the @ViewId fields, so it must run before any of them is used.
        Injector.inject(this, view);

        candidateDefs.clear();
        for (int i = 0; i < candidateDefContainer.getChildCount() - 1; i++) {
            TextView candidate = (TextView) candidateDefContainer.getChildAt(i);
            candidate.setOnClickListener(candidateClick);
            candidateDefs.add(candidate);
        }
        btnCandidateMore.setOnClickListener(moreClick);
        adapter = new CandidateAdapter();
        candidateMoreContainer.setAdapter(adapter);
        // Item clicks do nothing here; each grid cell's TextView gets candidateClick in getView.
        candidateMoreContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0,
                                    View arg1,
                                    int arg2,
                                    long arg3) {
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
        // An empty list comes from the canvas after undo or clean removed every stroke.
        if (pathPoints.size() == 0) {
            clean();
        } else {
            // A canvas 512 pixels wide gives xRate 0.5, so a touch at x 300 becomes 150.
            double xRate = maxCoord / (double) handWriteCanvas.getWidth();
            double yRate = maxCoord / (double) handWriteCanvas.getHeight();
            StringBuilder strokes = new StringBuilder();
            int pn = 0;
            for (List<Point> points : pathPoints) {
                StringBuilder stroke = new StringBuilder();
                for (Point point : points) {
                    int x = (int) (point.x * xRate);
                    int y = (int) (point.y * yRate);
                    // Points on the grid edge or outside it are dropped. "%03d" pads, so x 7 and y
                    // 40 become "007040". pn counts kept points over all strokes.
                    if (x > 0 && y > 0 && x < maxCoord && y < maxCoord) {
                        stroke.append(String.format("%03d", x));
                        stroke.append(String.format("%03d", y));
                        pn++;
                    }
                }
                // Every stroke ends with '.' even if none of its points were kept, so a stroke of
                // two points and a stroke of one give "010020030040.050060.".
                strokes.append(stroke).append('.');
            }

            queryOnline(pn, strokes.toString());
        }
    }

    public void queryOnline(int n, String d) {
        // Each callback compares its own timestamp with the latest one, so only the newest
        // request's response is shown, and only while the fragment is attached.
        final long timestamp = System.currentTimeMillis();
        queryOnlineTimestamp = timestamp;
        YuwenClient.queryOnline(n, d, new YuwenCallBack() {
            @Override
            public void run() {
                Object[] objs = getobjs();
                // Any state other than SUCCESS leaves the current candidates unchanged.
                if(objs[0] == BaseYuwenClient.STATE.SUCCESS) {
                    String response = (String)objs[1];
                    if (queryOnlineTimestamp == timestamp && getActivity() != null) {
                        candidateChars = response;
                        showCandidateDefs();
                    }
                }
            }
        });
    }

    public void showCandidateDefs() {
        // Fills as many slots as there are candidates, up to the number of slots.
        int y = Math.min(candidateChars.length(), candidateDefs.size());
        int i = 0;
        for (; i < y; i++) {
            String s = i < candidateChars.length() ? String.valueOf(candidateChars.charAt(i)) : "";
            candidateDefs.get(i).setText(s);
            candidateDefs.get(i).setVisibility(View.VISIBLE);
        }

        for (; i < candidateDefs.size(); i++) {
            // INVISIBLE keeps the empty slots' space, so the row does not shift.
            candidateDefs.get(i).setVisibility(View.INVISIBLE);
        }

        // The "more" button is shown only for 7 or more candidates.
        btnCandidateMore.setVisibility(candidateChars.length() >= 7 ? View.VISIBLE : View.GONE);
        // 图标指向
        if (candidateMoreContainer.getVisibility() == View.VISIBLE) {
            // New results close an open grid so they appear in the slot row; icon level 0 marks it
            // closed.
            candidateMoreContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                    R.anim.up_out));
            candidateMoreContainer.setVisibility(View.GONE);
            icCandidateMore.getBackground().setLevel(0);
        }
    }

    public void clean() {
        candidateChars = "";
        queryOnlineTimestamp = 0;
        // If the canvas had strokes, it reports an empty list, and onWriteOnce calls clean again.
        // The second canvas clean finds no strokes and stops there.
        handWriteCanvas.clean();
        for (TextView candidate : candidateDefs) {
            candidate.setVisibility(View.INVISIBLE);
        }

        // 图标指向
        if (candidateMoreContainer.getVisibility() == View.VISIBLE) {
            candidateMoreContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                    R.anim.up_out));
            candidateMoreContainer.setVisibility(View.GONE);
            icCandidateMore.getBackground().setLevel(0);
        }

        btnCandidateMore.setVisibility(View.GONE);
    }

    private View.OnClickListener moreClick = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Toggles the grid. The icon background level is 1 while the grid is open and 0 while
            // it is closed.
            if (candidateMoreContainer.getVisibility() == View.VISIBLE) {
                // 隐藏
                candidateMoreContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        R.anim.up_out));
                candidateMoreContainer.setVisibility(View.GONE);

                // 图标指向
                icCandidateMore.getBackground().setLevel(0);
                // Closing the grid shows the candidate slots again.
                showCandidateDefs();
            } else {
                // Opening the grid refreshes it with the current candidates and hides the slots,
                // so the grid takes their place.
                adapter.setCandidateChars(candidateChars);
                candidateMoreContainer.setVisibility(View.VISIBLE);
                candidateMoreContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        R.anim.down_in));
                // 图标指向
                icCandidateMore.getBackground().setLevel(1);

                // 隐藏候选
                for (TextView candidate : candidateDefs) {
                    candidate.setVisibility(View.INVISIBLE);
                }
                // 滚动到顶部
                candidateMoreContainer.scrollTo(0, 0);
            }
        }
    };
    private View.OnClickListener backspaceClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // With no candidates, backspace sends '\b' to the input listener; otherwise it
            // discards the current writing and its candidates.
            if (TextUtils.isEmpty(candidateChars)) {
                if (onHandwriteInput != null) {
                    onHandwriteInput.input('\b');
                }
            } else {
                clean();
            }
        }
    };
    private View.OnClickListener undoClick      = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // With no candidates, it clears the canvas. Otherwise it removes the last stroke, and
            // the canvas then reports the remaining strokes, which starts a new query or a clean.
            if (TextUtils.isEmpty(candidateChars)) {
                clean();
            } else {
                handWriteCanvas.undo();
            }
        }
    };

    private View.OnClickListener candidateClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String candidateTxt = ((TextView) v).getText().toString();
            // Blank slots are ignored; a tap sends the first character and then resets the panel.
            if (!TextUtils.isEmpty(candidateTxt)) {
                if (onHandwriteInput != null) {
                    onHandwriteInput.input(candidateTxt.charAt(0));
                }
                clean();
            }
        }
    };

    /**
     * 手写输入回调
     */
    public interface OnHandwriteInput {

        /**
         * 输入一个字符
         */
        void input(char c);
    }

    /**
     * Keeps its own copy of the candidate string for the "more" grid.
     */
    class CandidateAdapter extends BaseAdapter {

        private String candidateChars;

        public void setCandidateChars(String candidateChars) {
            // Calls equals on the argument, so it must not be null; an unchanged string skips the
            // refresh.
            if (!candidateChars.equals(this.candidateChars)) {
                this.candidateChars = candidateChars;
                this.notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            // Empty until the first setCandidateChars.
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
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.handwrite_candidate, null);
            }
            TextView candidate = (TextView) convertView.findViewById(R.id.hanwrite_candidate);
            // Grid cells share the slots' click handler, so a tap inputs the character and resets
            // the panel.
            candidate.setOnClickListener(candidateClick);
            candidate.setText(String.valueOf(candidateChars.charAt(position)));
            return convertView;
        }
    }

    public void setOnHandwriteInput(OnHandwriteInput onHandwriteInput) {
        this.onHandwriteInput = onHandwriteInput;
    }
}
