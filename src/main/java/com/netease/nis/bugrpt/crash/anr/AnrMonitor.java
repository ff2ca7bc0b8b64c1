/*
 * Detects ANRs of the current process and reports them as crash records. start creates a file
 * observer on the trace directory, a HandlerThread with an AnrHandler and, if enabled, a poll
 * thread; requestAnalysis posts a trace path as message 100, so reportAnr runs on that handler
 * thread. reportAnr parses the trace file, drops an ANR within 10 seconds of the last one, polls
 * ActivityManager for a not-responding process, keeps it only if it is this process, and sends a
 * CrashInfo built from the main thread's stack and the parsed threads. The observer, thread and
 * handler fields are set by start and cleared by stop.
 */
package com.netease.nis.bugrpt.crash.anr;

import android.app.ActivityManager;
import android.content.Context;
import android.os.FileObserver;
import android.os.Handler;
import android.os.HandlerThread;

import com.netease.nis.bugrpt.CrashHandler;
import com.netease.nis.bugrpt.crash.CrashInfo;
import com.netease.nis.bugrpt.util.SystemUtil;
import com.netease.nis.bugrpt.util.ThreadUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Anr监控类
 */
public final class AnrMonitor {
    /**
     * Must equal the code 100 that AnrHandler dispatches to reportAnr.
     */
    private static final int MSG_ANR_DUMP = 100;
    private static final String ANR_DIR_PATH = "/data/anr/";

    public Context context = null;
    public FileObserver observer = null;
    /**
     * Millisecond time of the last reported ANR; 0 means none yet, which disables the 10-second
     * duplicate filter.
     */
    public long lastAnrTime = 0;
    public HandlerThread thread = null;
    public Handler handler = null;
    /**
     * Read only in start; when false no PollThread is created.
     */
    public boolean pollEnabled = true;
    public PollThread pollThread = null;

    public AnrMonitor(Context context) {
        this.context = context;
    }

    /**
     * 启动ANR监控
     */
    private void start() {
        // If anything in the try throws, the catch sets observer back to null, so stop skips
        // stopWatching.
        observer = new AnrFileObserver(this, ANR_DIR_PATH);
        try {
            thread = new HandlerThread("anr_monitor");
            // The thread must be running before getLooper, which otherwise returns null instead of
            // a looper.
            thread.start();
            handler = new AnrHandler(this, thread.getLooper());
            if (pollEnabled) {
                pollThread = new PollThread(this);
                pollThread.start();
            }
            if (null != observer) {
                observer.startWatching();
            }
        } catch (Throwable t) {
            observer = null;
        }
    }

    /**
     * 停止ANR监控
     */
    private void stop() {
        try {
            if (null != observer) {
                observer.stopWatching();
                observer = null;
            }
            if (pollThread != null) {
                pollThread.interrupt();
            }
            // Quitting the looper ends the handler thread; the handler and context references are
            // then dropped.
            thread.quit();
            thread = null;
            handler = null;
            context = null;
        } catch (Throwable t) {
            new StringBuilder("stop anr monitor failed! ").append(t.toString());
        }
    }

    /**
     * Hands the path to the handler thread so the file parsing and the blocking poll in reportAnr
     * stay off the caller's thread; nothing happens while handler is null, before start or after
     * stop.
     */
    public final void requestAnalysis(String path) {
        if (handler != null) {
            handler.obtainMessage(MSG_ANR_DUMP, path).sendToTarget();
        }
    }

    /**
     * Can block the handler thread for about 10.5 seconds while polling, and returns silently on
     * every failure: an unparsable file, a duplicate, no ANR process, another process's ANR, or a
     * JSON error.
     */
    void reportAnr(String anrPath) {

        AnrFileInfo anrFileInfo = new AnrFileInfo(this);
        if (parseAnrFile(anrPath, anrFileInfo)) {
            long anrTime = anrFileInfo.time;
            // Falls back to the current time when the trace gave no time.
            if (anrTime == 0) {
                anrTime = System.currentTimeMillis();
            }

            // Example: last 100000 and new 105000 differ by 5000, under 10000, so the second is
            // skipped; abs makes the order of the two times irrelevant.
            if (0 != lastAnrTime && Math.abs(lastAnrTime - anrTime) < 10 * 1000) {
                return;
            }
            lastAnrTime = anrTime;

            ActivityManager am = (ActivityManager) context.getSystemService(
                    Context.ACTIVITY_SERVICE);
            ActivityManager.ProcessErrorStateInfo procStat = null;

            // Polls every 500 ms while total is at most 10000, so up to 21 queries at totals 0
            // through 10000, each followed by a sleep, about 10.5 seconds at worst.
            long timeout = 10 * 1000;
            long passDT = 500;
            long total = 0L;
            while (null == procStat && total <= timeout) {
                List<ActivityManager.ProcessErrorStateInfo> errors = am.getProcessesInErrorState();
                if (null != errors) {
                    for (ActivityManager.ProcessErrorStateInfo error : errors) {
                        // Takes the first NOT_RESPONDING entry of any process; the pid check below
                        // then discards one that is not ours.
                        if (error.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                            procStat = error;
                            break;
                        }
                    }
                    if (null != procStat) {
                        new StringBuilder("found anr process:").append(procStat.pid);
                        break;
                    }
                }
                ThreadUtil.sleep(passDT);
                total += passDT;
            }

            if (null == procStat) {
                // 未发现ANR进程，直接放弃
                return;
            }

            if (procStat.pid != android.os.Process.myPid()) {
                // 不是当前进程的ANR不处理
                new StringBuilder("procStat.pid ").append(procStat.pid).append(" current pid:").append(
                        android.os.Process.myPid());
                return;
            }
            new StringBuilder("ANR pid:").append(procStat.pid).append("\nshortMsg:")
                    .append(procStat.shortMsg).append("\nlongMsg:").append(procStat.longMsg).append(
                    "\nprocessName:").append(procStat.processName);

            try {

                // A fresh stack snapshot of this process's threads, taken after the wait, not the
                // stacks from the trace file.
                JSONArray allStacks = SystemUtil.getAllStacks();

                for (int i = 0; i < allStacks.length(); i++) {
                    JSONObject stack = (JSONObject) allStacks.get(i);
                    String name = stack.getString("name");
                    // Only the first entry whose name starts with "main" is used, because of the
                    // break below; if none matches, nothing is sent.
                    if (name.startsWith("main")) {
                        String mainStack = stack.getString("stack");
                        String reason = getReason(procStat);
                        StringBuilder text = new StringBuilder();
                        // Builds "reason:shortMsg", a newline, then the main stack, which becomes
                        // the CrashInfo text.
                        text.append(reason).append(":").append(procStat.shortMsg).append("\n").append(
                                mainStack);

                        CrashInfo crashInfo = new CrashInfo(text.toString(), "java");
                        crashInfo.setType("anr");
                        if (null != procStat.longMsg) {
                            // detail stays empty when longMsg is null.
                            crashInfo.detail = procStat.longMsg;
                        }
                        if (anrFileInfo.threads != null) {
                            crashInfo.threads = anrFileInfo.threads;
                        }

                        crashInfo.allStacks = allStacks;

                        //上报
                        CrashHandler.getInstance().asySendReportToServer(crashInfo);

                        break;
                    }
                }
            } catch (JSONException j) {
                // The report is abandoned here, but lastAnrTime is already set, so ANRs within the
                // next 10 seconds are still suppressed.
                return;
            }
        }
    }

    /**
     * Consumes lines until one fully matches any pattern, testing them in the given order; returns
     * {matching Pattern, line}, or null at end of stream. Skipped lines are lost, so callers must
     * look for sections in file order.
     */
    private static Object[] readUntilMatch(BufferedReader reader, Pattern... pattern)
            throws IOException {
        String line;
        while ((line = reader.readLine()) != null) {
            for (Pattern p : pattern) {
                if (p.matcher(line).matches()) {
                    return new Object[]{p, line};
                }
            }
        }
        return null;
    }

    /**
     * 解析ANR trace文件，结果写入anrFileInfo
     */
    static boolean parseAnrFile(String anrDumpFile, AnrFileInfo anrFileInfo) {
        // Returns true only when both a start header and a Cmd line are found; anrFileInfo is
        // written only at the end, so on any failure it keeps its earlier values.
        if (anrDumpFile == null) {
            return false;
        }

        File file = new File(anrDumpFile);
        if (!file.exists()) {
            return false;
        }

        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(file));
            // Matches a header like "----- pid 123 at 2000-01-01 10:20:30 -----"; split on single
            // spaces gives tokens with the pid at index 2 and the date and time at 4 and 5.
            Pattern startPatten = Pattern.compile(
                    "-{5}\\spid\\s\\d+\\sat\\s\\d+-\\d+-\\d+\\s\\d{2}:\\d{2}:\\d{2}\\s-{5}");
            // End marker such as "----- end 123 -----", which stops the thread scan.
            Pattern endPatten = Pattern.compile("-{5}\\send\\s\\d+\\s-{5}");
            Pattern cmd_line_pattern = Pattern.compile("Cmd\\sline:\\s(\\S+)");
            // Thread header: a quoted name, optional "daemon ", then prio=N and tid=N.
            Pattern thread_pattern = Pattern.compile("\".+\"\\s(daemon\\s){0,1}prio=\\d+\\stid=\\d+\\s.*");

            final String pattern = "yyyy-MM-dd HH:mm:ss";
            // Locale.US keeps the numeric pattern independent of the device locale; the device's
            // default time zone applies.
            SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);

            Object[] res = readUntilMatch(in, startPatten);
            if (res == null) {
                return false;
            }
            String startLine = res[1].toString();
            String[] startLine_split = startLine.split("\\s");
            long pid = Long.parseLong(startLine_split[2]);
            StringBuffer time = new StringBuffer();
            time.append(startLine_split[4]).append(" ").append(startLine_split[5]);
            // A ParseException or NumberFormatException here is caught below and yields false.
            long dateTime = dateFormat.parse(time.toString()).getTime();

            res = readUntilMatch(in, cmd_line_pattern);
            if (res == null) {
                return false;
            }
            Matcher m = cmd_line_pattern.matcher(res[1].toString());
            // find cannot fail because the line already fully matched this pattern; group 1 is the
            // first non-space token after "Cmd line: ".
            m.find();
            String processName = m.group(1);
            JSONArray threads = new JSONArray();
            // Reaching end of file without the end marker still returns true with the threads read
            // so far.
            while ((res = readUntilMatch(in, thread_pattern, endPatten)) != null) {
                if (res[0] == endPatten) {
                    break;
                }
                String thread_line = res[1].toString();

                // The greedy ".+" spans from the first to the last quote on the line; e.g.
                // "\"main\" prio=5 tid=1 Native" gives main once the quotes are cut.
                Pattern p_name = Pattern.compile("\".+\"");
                m = p_name.matcher(thread_line);
                m.find();
                String threadName = m.group();
                threadName = threadName.substring(1, threadName.length() - 1);

                Pattern p_id = Pattern.compile("tid=\\d+");
                m = p_id.matcher(thread_line);
                m.find();
                String tid = m.group();
                // A tid beyond int range throws here and makes the whole parse return false.
                int threadId = Integer.parseInt(tid.substring(tid.indexOf("=") + 1));
                // Consumes the lines under the header up to the next blank line.
                String threadStack = readStack(in);
                JSONObject thread = new JSONObject();
                // Stores the whole "tid=1" token, not just the number.
                thread.put("id", tid);
                thread.put("name", threadName);
                thread.put("stack", threadStack);
                threads.put(thread);
            }
            anrFileInfo.time = dateTime;
            anrFileInfo.pid = pid;
            anrFileInfo.processName = processName;
            anrFileInfo.threads = threads;

            return true;
        } catch (Exception e) {
            new StringBuilder("exception:").append(e.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Appends each line with a newline until end of stream or a blank or whitespace-only line,
     * which is consumed; returns "" if the first line is blank.
     */
    private static String readStack(BufferedReader in) throws IOException {
        StringBuffer stack = new StringBuffer();
        String line = in.readLine();
        while ((line != null) && (line.trim().length() > 0)) {
            stack.append(line + "\n");
            line = in.readLine();
        }
        return stack.toString();
    }

    /**
     * Example: longMsg "ANR in x\nReason: Input timeout (5s)\nLoad: 1" yields "Input timeout
     * (5s)", then cut before "(" and trimmed to "Input timeout". Without "Reason: " or a newline
     * after it, shortMsg is used instead.
     */
    private static String getReason(ActivityManager.ProcessErrorStateInfo info
    ) {
        String reason = "";

        if (info.longMsg != null) {
            int indx = info.longMsg.indexOf("Reason: ");
            if (indx == -1) {
                reason = "";
            } else {
                int end = info.longMsg.indexOf("\n", indx + 1);
                if (end == -1) {
                    reason = "";
                } else {
                    reason = info.longMsg.substring(indx + ("Reason: ").length(), end);
                }
            }
        }

        if (reason.equals("")) {
            reason = info.shortMsg;
        }
        // 取braket前的字符串
        int indx = reason.indexOf("(");
        if (indx != -1) {
            String firstPart = reason.substring(0, indx);
            firstPart = firstPart.trim();
            reason = firstPart;
        }
        return reason;
    }

    /**
     * Same 500 ms poll as in reportAnr, up to 21 queries; returns the first NOT_RESPONDING process
     * of any pid, or null when none appears in time.
     */
    private static ActivityManager.ProcessErrorStateInfo findAnrProcess(Context context
    ) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.ProcessErrorStateInfo procStat = null;

        // 等待ANR进程出现，约10秒超时
        long timeout = 10 * 1000;
        long passDT = 500;
        long total = 0L;
        while (null == procStat && total <= timeout) {
            List<ActivityManager.ProcessErrorStateInfo> errors = am
                    .getProcessesInErrorState();
            if (null != errors) {
                for (ActivityManager.ProcessErrorStateInfo error : errors) {
                    if (error.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                        procStat = error;
                        break;
                    }
                }
                if (null != procStat) {
                    new StringBuilder("found anr process:").append(procStat.pid);
                    break;
                }
            }
            ThreadUtil.sleep(passDT);
            total += passDT;
        }
        return procStat;
    }
}
