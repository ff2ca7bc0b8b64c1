/*
 * Loads an exam-point filter table from the app's assets once, in a lazily created singleton.
 * filterExercise uses that table to keep only the exercises whose examPoint is listed for the
 * query's length, the stored grade and the isAncient flag. jsonPut is a put that skips null values
 * and reports failures instead of throwing.
 */
package com.youdao.hanyu.com.youdao.hanyu.utils;

import com.fenridor.basic.TStream;
import com.netease.nis.bugrpt.CrashHandler;
import com.youdao.hanyu.LocalStorage;
import com.youdao.hanyu.YuwenApplication;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExerciseUtils {
    
    private static ExerciseUtils mInstance;
    private static Object obj = new Object();
    public static JSONObject examPointFilter;
    
    public static ExerciseUtils getInstance(){
        if (mInstance == null){
            synchronized (obj){
                if (mInstance == null){
                    mInstance = new ExerciseUtils();
                }
            }
        }
        return mInstance;
    }
    
    private ExerciseUtils(){
        try{
            // The table goes into a static field, so getInstance must have run before
            // filterExercise reads it; a missing or malformed asset aborts construction with a
            // RuntimeException.
            String assetPath = "K/examPointFilter.json";
            InputStream is = YuwenApplication.app.getResources().getAssets().open(assetPath);
            String json = TStream.read2Str(is);
            examPointFilter = new JSONObject(json);
        }catch (Exception e){
            throw new RuntimeException(e);
        }
    }
    
    public JSONObject filterExercise(JSONObject data, boolean isAncient){
        try{
            JSONArray exercises = data.getJSONArray("exercise");
            String q = data.getString("q");
            // The outer key is "d" when q has more than one character, else "s": q "ab" picks "d"
            // and q "a" picks "s". Under it, the grade string selects an object, and isAncient
            // picks its "a" or "x" array.
            JSONArray filter = examPointFilter.getJSONObject(q.length() > 1 ? "d" : "s")
                    .getJSONObject(LocalStorage.grade.getStr()).getJSONArray(isAncient ? "a" : "x");
            Set<String> epFilter = new HashSet<String>();
            for (int i = 0; i < filter.length() ; i++){
                epFilter.add(filter.getString(i));
            }
            JSONArray finExericses = new JSONArray();
            for (int i = 0; i < exercises.length() ; i++){
                JSONObject exercise = exercises.getJSONObject(i);
                if (epFilter.contains(exercise.getString("examPoint"))){
                    finExericses.put(exercise);
                }
            }
            // An empty result returns null rather than an empty list, as do a missing key and a
            // parse error, which are caught below.
            if (finExericses.length() == 0){
                return null;
            }
            JSONObject context = new JSONObject();
            context.put("q", q);
            context.put("exercise", finExericses);
            return context;
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
    
    public static void jsonPut(JSONObject json, String key, Object val){
        if (val != null){
            try{
                json.put(key, val);
            }catch (Exception e){
                CrashHandler.uploadUserDefineLog("Jsonput fail", "val:"+val);
            }
        }
    }
}
