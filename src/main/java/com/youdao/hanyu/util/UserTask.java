package com.youdao.hanyu.util;

import android.os.AsyncTask;

/** A background task with its result handed to the main thread. */
public abstract class UserTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
