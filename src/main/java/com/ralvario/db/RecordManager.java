/*
 * Keeps the favorite and maintenance records in two in-memory lists and keeps them in step with
 * either the local record database or the server. Each insert or delete method first stores the
 * caller's listener, then branches on the user. With no user it edits the local database through
 * RecordDBModel and refills the list from it at once. With a user it posts one JSON-wrapped item
 * to the synallmydata endpoint and refills the list from the server's reply inside the HTTP
 * callback. Both paths report through the listener, passing the refilled shared list on success or
 * null with false on failure. Reader methods filter the cached lists by car id and type, and the
 * lists start as null until a load or clear method creates them.
 */
package com.ralvario.db;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.ralvario.android.cxd.CustomDialog;
import com.ralvario.android.cxd.MyApplication;
import com.ralvario.android.cxd.R;
import com.ralvario.http.HttpConnection;
import com.ralvario.modle.CarItem;
import com.ralvario.modle.RecordItem;
import com.ralvario.modle.User;
import com.ralvario.utils.MyUserManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 每一个详情记录的管理类，用于缓存在当前的详情记录
 *
 */
public class RecordManager {
    /**
     * Single shared instance handed out by getInstance; the constructor is public, so an instance
     * built directly holds its own separate lists.
     */
    private static RecordManager instance = null;
    /**
     * Context used for toasts, the progress dialog, the network check and the token lookup;
     * getInstance overwrites it on every call, so it belongs to the latest caller.
     */
    private Context mContect;
    /**
     * Listener of the most recent insert or delete call. Each call replaces it, and callbacks read
     * the field, so a reply that arrives late reports to whichever listener was set last.
     */
    private MyRecordListener mListener;

    /**
     * Cached favorite records for all cars; null until favoriteListClear first runs, after which
     * the same list object is cleared and refilled rather than replaced.
     */
    private ArrayList<RecordItem> favoriteList = null;

    /**
     * Cached maintenance records of both the package and single types, created lazily by
     * maintanceListClear in the same way as favoriteList.
     */
    private ArrayList<RecordItem> maintanceList = null;

    /**
     * Result callbacks for the record operations; the list argument is the shared cached list on
     * success, and null with result false on failure.
     */
    public interface MyRecordListener{
        void insertMyRecordData(ArrayList<RecordItem> recordList, boolean result);
        void updateMyRecordData(ArrayList<RecordItem> recordList, boolean result);
        void deleteMyRecordData(ArrayList<RecordItem> recordList, boolean result);
        void getMyRecordData(ArrayList<RecordItem> recordList, boolean result);
    }

    /**
     * Only stores the context; both lists stay null until a load, setter or clear method runs.
     */
    public RecordManager(Context ctx) {
        mContect = ctx;
    }

    /**
     * Synchronized so two threads cannot both see null and each create an instance.
     */
    public static synchronized RecordManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new RecordManager(ctx);
        }
        // Runs for an existing instance too, so the context passed most recently wins.
        instance.mContect = ctx;
        return instance;
    }

    // 插入数据（将它插入到数据库中）
    public void insertMaintanceList(final User mUser, final RecordItem item, MyRecordListener recordListener) {
        // Saved before branching because both paths report back through the field, the network
        // path from inside the HTTP callback.
        this.mListener = recordListener;

        // No user means the record lives only in the local database: add it, then clear and
        // rebuild the cache from the package and single queries, package records first, so it
        // holds exactly the rows now stored.
        if (mUser == null) {
            RecordDBModel recordModel = new RecordDBModel();
            recordModel.add(item);

            maintanceListClear();
            maintanceList.addAll(recordModel.queryTypeAll("package"));
            maintanceList.addAll(recordModel.queryTypeAll("single"));
            mListener.insertMyRecordData(maintanceList,true);

        } else {
            // With a user the request is sent only when CheckNetworkState returns true; otherwise
            // the method returns without touching the cache or calling the listener.
            if(((MyApplication) mContect.getApplicationContext()).CheckNetworkState() ){
                // Progress dialog shown for the length of the request and stopped first thing in
                // the callback, whatever the outcome.
                final CustomDialog dialog = new CustomDialog(mContect);
                dialog.onStart();

                // The item is wrapped in a one-element JSON array under the Maintance key;
                // Operation selects insert and Token identifies the user.
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(item.toJSONObject());
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("Operation", "insert"));
                params.add(new BasicNameValuePair("UserAgent", "Android/0.7"));
                params.add(new BasicNameValuePair("Maintance", jsonArray.toString()));
                params.add(new BasicNameValuePair("Token", MyUserManager.getInstance(mContect).getToken()));
                new HttpConnection().post("synallmydata", params, new HttpConnection.CallbackListener() {
                    public void callBack(String result) {
                        dialog.onStop();
                        if(result != "fail"){
                            String http_result;

                            try {
                                JSONObject resultJson =  new JSONObject(result);
                                http_result = resultJson.getString("Result");
                                // Result is sent as a string holding an integer: 0 means success
                                // with records under Content, 1 to 3 each show their own toast and
                                // report failure, and any other number falls through with no
                                // listener call.
                                switch(Integer.parseInt(http_result)){
                                    case 0:
                                        final JSONObject content =  resultJson.getJSONObject("Content");
                                        final JSONArray array = content.getJSONArray("Maintance");
                                        int len = array.length();

                                        // The reply replaces the whole cache rather than adding to
                                        // it. Example: a Maintance array of three records leaves
                                        // maintanceList holding exactly those three, whatever it
                                        // held before.
                                        maintanceListClear();
                                        for (int i = 0;i < len;i++) {
                                            final JSONObject object =  array.getJSONObject(i);
                                            RecordItem record = new RecordItem(object);
                                            maintanceList.add(record);
                                        }
                                        mListener.insertMyRecordData(maintanceList,true);
                                        break;
                                    case 1:
                                        mListener.insertMyRecordData(null, false);
                                        Toast.makeText(mContect, R.string.network_failure, Toast.LENGTH_SHORT).show();
                                        break;
                                    case 2:
                                        mListener.insertMyRecordData(null, false);
                                        Toast.makeText(mContect, R.string.network_result_two, Toast.LENGTH_SHORT).show();
                                        break;
                                    case 3:
                                        mListener.insertMyRecordData(null, false);
                                        Toast.makeText(mContect, R.string.network_result_three, Toast.LENGTH_SHORT).show();
                                        break;
                                }

                            } catch (JSONException e) {
                                // Malformed JSON or a missing Result, Content or Maintance key
                                // lands here; records already added by the loop stay in the cache,
                                // but the listener gets null and false.
                                mListener.insertMyRecordData(null,false);
                                Toast.makeText(mContect, R.string.json_failure, Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        } else {
                            // Transport failure: the listener gets null and false, and a
                            // network-failure toast is shown.
                            mListener.insertMyRecordData(null,false);
                            Toast.makeText(mContect, R.string.network_failure, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Counts elements that match item by car id (exact) and record id (case-insensitive) and
     * reports whether there was at least one. Example: car 7 with record AB matches a stored car 7
     * with record ab, but not car 8 with record AB. An empty list gives false. The list and the
     * stored car ids must not be null.
     */
    public boolean isFavoriteInDb(ArrayList<RecordItem> list,RecordItem item){
        int count =list.size();
        int matchCount=0;
        for(int i=0;i<count;i++){
            if(list.get(i).getCarId().equals(item.getCarId())&&list.get(i).getRecordId().equalsIgnoreCase(item.getRecordId())){
                matchCount++;
            }
        }
        return matchCount!=0;
    }


    /**
     * check if the record is in the DB
     * @return true if the table of the given type holds the record
     */
    public boolean dbContainTheRecord(String table,String carId, String recordId){
        // Builds a fresh model for each call and leaves the lookup, including how table is
        // matched, to RecordDBModel.containTheRecord.
        RecordDBModel recordModel = new RecordDBModel();
        return recordModel.containTheRecord(table,carId, recordId);
    }


    /**
     * Works as a toggle. Without a user it checks the local favorite rows: an item already stored
     * is removed and reported through deleteMyRecordData, otherwise it is added and reported
     * through insertMyRecordData, each time after rebuilding the cache from the database. With a
     * user it always sends Operation insert and lets FavoriteStatus in the reply choose the
     * listener method.
     */
    public void insertFavoriteList(final User mUser, final RecordItem item, MyRecordListener recordListener) {
        Log.v("check recordmanager", "调用insert了");
        this.mListener = recordListener;
        if (mUser == null) {

            RecordDBModel recordModel = new RecordDBModel();
            // Loads the whole favorite table and scans it in memory with isFavoriteInDb rather
            // than using a keyed lookup.
            if(isFavoriteInDb(recordModel.queryTypeAll("favorite"),item)){
                recordModel.removefavoriteItemByThisKind(item);
                favoriteListClear();
                favoriteList.addAll(recordModel.queryTypeAll("favorite"));
                mListener.deleteMyRecordData(favoriteList, true);

            }else{
                recordModel.add(item);
                favoriteListClear();
                favoriteList.addAll(recordModel.queryTypeAll("favorite"));
                mListener.insertMyRecordData(favoriteList,true);
            }


        } else {
            if(((MyApplication) mContect.getApplicationContext()).CheckNetworkState() ){
                final CustomDialog dialog = new CustomDialog(mContect);
                dialog.onStart();

                JSONArray jsonArray = new JSONArray();
                jsonArray.put(item.toJSONObject());
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("Operation", "insert"));
                params.add(new BasicNameValuePair("UserAgent", "Android/0.7"));
                params.add(new BasicNameValuePair("Favorite", jsonArray.toString()));
                // Unlike the other network calls, the token comes from the current user and falls
                // back to an empty string when MyUserManager has no current user.
                params.add(new BasicNameValuePair("Token", MyUserManager.getInstance(mContect).getCurrentUser()==null?"":MyUserManager.getInstance(mContect).getCurrentUser().getToken()));
                // the token (last entry) is left out of the log
                Log.v("params", "params" + params.subList(0, params.size() - 1).toString());
                new HttpConnection().post("synallmydata", params, new HttpConnection.CallbackListener() {
                    public void callBack(String result) {
                        Log.v("check recordmanager", "call back了");
                        dialog.onStop();
                        if(result != "fail"){
                            Log.v("params", result);
                            String http_result;
                            try {
                                JSONObject resultJson =  new JSONObject(result);
                                http_result = resultJson.getString("Result");
                                switch(Integer.parseInt(http_result)){
                                    case 0:
                                        final JSONObject content =  resultJson.getJSONObject("Content");
                                        final JSONArray array = content.getJSONArray("Favorite");
                                        int len = array.length();

                                        favoriteListClear();
                                        for (int i = 0;i < len;i++) {
                                            final JSONObject object =  array.getJSONObject(i);
                                            RecordItem record = new RecordItem(object);
                                            favoriteList.add(record);
                                        }
                                        // A FavoriteStatus of delete is reported through
                                        // deleteMyRecordData, and any other value through
                                        // insertMyRecordData. If the key is absent, get throws
                                        // JSONException after the cache has already been refilled,
                                        // and the catch below reports failure.
                                        if(resultJson.get("FavoriteStatus").equals("delete")){
                                            mListener.deleteMyRecordData(favoriteList,true);
                                        }else{
                                            mListener.insertMyRecordData(favoriteList,true);
                                        }

                                        break;
                                    case 1:
                                        // Failures from this call always report through
                                        // insertMyRecordData with null and false, since
                                        // FavoriteStatus is only read on success.
                                        mListener.insertMyRecordData(null,false);
                                        Toast.makeText(mContect, R.string.network_failure, Toast.LENGTH_SHORT).show();
                                        break;
                                    case 2:
                                        mListener.insertMyRecordData(null,false);
                                        Toast.makeText(mContect, R.string.network_result_two, Toast.LENGTH_SHORT).show();
                                        break;
                                    case 3:
                                        mListener.insertMyRecordData(null,false);
                                        Toast.makeText(mContect, R.string.network_result_three, Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            } catch (JSONException e) {
                                mListener.insertMyRecordData(null,false);
                                Toast.makeText(mContect, R.string.json_failure, Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }else{
                            mListener.insertMyRecordData(null, false);
                            Toast.makeText(mContect, R.string.network_failure, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }


    /**
     * Without a user the local branch is the same toggle as insertFavoriteList: a stored record is
     * removed, and a record not yet stored is added and reported as an insert. With a user it
     * sends Operation delete and reports every outcome through deleteMyRecordData.
     */
    public void deleteFavoriteList(final User mUser, final RecordItem item,MyRecordListener recordListener) {
        Log.v("check recordmanager", "调用delete了");
        this.mListener = recordListener;
        if (mUser == null) {

            RecordDBModel recordModel = new RecordDBModel();
            if(isFavoriteInDb(recordModel.queryTypeAll("favorite"),item)){

                recordModel.removefavoriteItemByThisKind(item);
                favoriteListClear();
                favoriteList.addAll(recordModel.queryTypeAll("favorite"));
                mListener.deleteMyRecordData(favoriteList, true);

            }else{
                recordModel.add(item);
                favoriteListClear();
                favoriteList.addAll(recordModel.queryTypeAll("favorite"));
                mListener.insertMyRecordData(favoriteList,true);
            }


        } else {
            if(((MyApplication) mContect.getApplicationContext()).CheckNetworkState() ){
                final CustomDialog dialog = new CustomDialog(mContect);
                dialog.onStart();

                JSONArray jsonArray = new JSONArray();
                jsonArray.put(item.toJSONObject());
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("Operation", "delete"));
                params.add(new BasicNameValuePair("UserAgent", "Android/0.7"));
                params.add(new BasicNameValuePair("Favorite", jsonArray.toString()));
                // Token read with getToken directly, not through getCurrentUser as in
                // insertFavoriteList.
                params.add(new BasicNameValuePair("Token", MyUserManager.getInstance(mContect).getToken()));
                new HttpConnection().post("synallmydata", params, new HttpConnection.CallbackListener() {
                    public void callBack(String result) {
                        Log.v("check recordmanager", "call back了");
                        dialog.onStop();
                        if(result != "fail"){
                            Log.v("check recordmanager", result);
                            String http_result;
                            try {
                                JSONObject resultJson =  new JSONObject(result);
                                http_result = resultJson.getString("Result");
                                switch(Integer.parseInt(http_result)){
                                    case 0:
                                        final JSONObject content =  resultJson.getJSONObject("Content");
                                        final JSONArray array = content.getJSONArray("Favorite");
                                        int len = array.length();
                                        favoriteListClear();
                                        for (int i = 0;i < len;i++) {
                                            final JSONObject object =  array.getJSONObject(i);
                                            RecordItem record = new RecordItem(object);
                                            favoriteList.add(record);
                                        }
                                        // Success always reports a delete, with the cache refilled
                                        // from the reply's Favorite array.
                                        mListener.deleteMyRecordData(favoriteList,true);
                                        break;
                                    case 1:
                                        mListener.deleteMyRecordData(null,false);
                                        Toast.makeText(mContect, R.string.network_failure, Toast.LENGTH_SHORT).show();
                                        break;
                                    case 2:
                                        mListener.deleteMyRecordData(null,false);
                                        Toast.makeText(mContect, R.string.network_result_two, Toast.LENGTH_SHORT).show();
                                        break;
                                    case 3:
                                        mListener.deleteMyRecordData(null,false);
                                        Toast.makeText(mContect, R.string.network_result_three, Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            } catch (JSONException e) {
                                mListener.deleteMyRecordData(null,false);
                                Toast.makeText(mContect, R.string.json_failure, Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }else{
                            mListener.deleteMyRecordData(null, false);
                            Toast.makeText(mContect, R.string.network_failure, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Removes one maintenance record, locally through RecordDBModel.remove or on the server with
     * Operation delete. It then rebuilds maintanceList as insertMaintanceList does and reports
     * through deleteMyRecordData.
     */
    public void deleteMaintanceList(final User mUser, final RecordItem item,MyRecordListener recordListener) {
        this.mListener = recordListener;
        if (mUser == null) {

            RecordDBModel recordModel = new RecordDBModel();
            recordModel.remove(item);

            // Rebuilt from both type queries, package first and then single, so the cache matches
            // what downMaintanceFromeDB would load.
            maintanceListClear();
            maintanceList.addAll(recordModel.queryTypeAll("package"));
            maintanceList.addAll(recordModel.queryTypeAll("single"));
            mListener.deleteMyRecordData(maintanceList,true);

        } else {
            if(((MyApplication) mContect.getApplicationContext()).CheckNetworkState() ){
                final CustomDialog dialog = new CustomDialog(mContect);
                dialog.onStart();

                JSONArray jsonArray = new JSONArray();
                jsonArray.put(item.toJSONObject());
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("Operation", "delete"));
                params.add(new BasicNameValuePair("UserAgent", "Android/0.7"));
                params.add(new BasicNameValuePair("Maintance", jsonArray.toString()));
                params.add(new BasicNameValuePair("Token", MyUserManager.getInstance(mContect).getToken()));
                new HttpConnection().post("synallmydata", params, new HttpConnection.CallbackListener() {
                    public void callBack(String result) {
                        dialog.onStop();
                        if(result != "fail"){
                            String http_result;
                            try {
                                JSONObject resultJson =  new JSONObject(result);
                                http_result = resultJson.getString("Result");
                                switch(Integer.parseInt(http_result)){
                                    case 0:
                                        final JSONObject content =  resultJson.getJSONObject("Content");
                                        final JSONArray array = content.getJSONArray("Maintance");
                                        int len = array.length();

                                        maintanceListClear();
                                        for (int i = 0;i < len;i++) {
                                            final JSONObject object =  array.getJSONObject(i);
                                            RecordItem record = new RecordItem(object);
                                            maintanceList.add(record);
                                        }
                                        mListener.deleteMyRecordData(maintanceList,true);
                                        break;
                                    case 1:
                                        mListener.deleteMyRecordData(null,false);
                                        Toast.makeText(mContect, R.string.network_failure, Toast.LENGTH_SHORT).show();
                                        break;
                                    case 2:
                                        mListener.deleteMyRecordData(null,false);
                                        Toast.makeText(mContect, R.string.network_result_two, Toast.LENGTH_SHORT).show();
                                        break;
                                    case 3:
                                        mListener.deleteMyRecordData(null,false);
                                        Toast.makeText(mContect, R.string.network_result_three, Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            } catch (JSONException e) {
                                mListener.deleteMyRecordData(null,false);
                                Toast.makeText(mContect, R.string.json_failure, Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }else{
                            mListener.deleteMyRecordData(null, false);
                            Toast.makeText(mContect, R.string.network_failure, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns a new list of cached maintenance records whose car id equals the given car's,
     * leaving the cache unchanged. maintanceList must already exist, otherwise size throws
     * NullPointerException.
     */
    public ArrayList<RecordItem> getMaintanceList(CarItem item){
        ArrayList<RecordItem> arrays = new ArrayList<RecordItem>();
        int len = maintanceList.size();
        for(int i = 0;i< len;i++){
            if(maintanceList.get(i).getCarId().equals(item.getCarId())){
                arrays.add(maintanceList.get(i));
            }
        }
        return arrays;
    }

    /**
     * Same car filter plus an exact, case-sensitive match on record type, such as the package or
     * single values used by the local queries.
     */
    public ArrayList<RecordItem> getMaintanceList(CarItem item,String type){
        ArrayList<RecordItem> arrays = new ArrayList<RecordItem>();
        int len = maintanceList.size();
        for(int i = 0;i< len;i++){
            if(maintanceList.get(i).getCarId().equals(item.getCarId()) && maintanceList.get(i).getRecordType().equals(type)){
                arrays.add(maintanceList.get(i));
            }
        }
        return arrays;
    }

    /**
     * get kind of favorite from my favorite list which belongs to one carid
     */
    public ArrayList<RecordItem> getFavoriteList(CarItem item){
        // Needs favoriteList to be loaded first; the result is a fresh list, so callers may change
        // it without affecting the cache.
        ArrayList<RecordItem> arrays = new ArrayList<RecordItem>();
        int len = favoriteList.size();
        for(int i = 0;i< len;i++){
            if(favoriteList.get(i).getCarId().equals(item.getCarId())){
                arrays.add(favoriteList.get(i));
            }
        }
        return arrays;
    }

    /**
     * Loads favorites before maintenance; both steps do nothing for a logged-in user, whose lists
     * this class fills only from server replies or the JSON setters.
     */
    public void downRecordFromeDB(User mUser){
        downFavoriteFromeDB(mUser);
        downMaintanceFromeDB(mUser);
    }

    /**
     * Only the no-user case reads the database; for a user the cache keeps its current contents,
     * which may still be null.
     */
    public void downFavoriteFromeDB(User mUser){
        if(mUser == null) {
            RecordDBModel dbModel = new RecordDBModel();
            favoriteListClear();
            favoriteList.addAll(dbModel.queryTypeAll("favorite"));
        }
    }

    public void downMaintanceFromeDB(User mUser){
        if(mUser == null){
            RecordDBModel dbModel = new RecordDBModel();
            maintanceListClear();
            maintanceList.addAll(dbModel.queryTypeAll("package"));
            maintanceList.addAll(dbModel.queryTypeAll("single"));
        }
    }

    /**
     * Returns the live cached list, the same object the listener receives. It is null before the
     * first load, and later calls clear and refill it in place.
     */
    public ArrayList<RecordItem> getMaintanceList(){
        return maintanceList;
    }

    /**
     * Same live-list rule as getMaintanceList, for favorites.
     */
    public ArrayList<RecordItem> getFavoriteList(){
        return favoriteList;
    }

    /**
     * Replaces both caches from server JSON, favorites first; each setter catches its own errors,
     * so a failure in one does not stop the other.
     */
    public void setRecrodList(JSONArray favoriteData,JSONArray maintanceData){
        setFavoriteList(favoriteData);
        setMaintanceList(maintanceData);
    }

    /**
     * Clears first, then adds one RecordItem per array element. Any exception, such as a null
     * array or a non-object element, ends the loop silently and keeps the records added so far.
     * Even a null data leaves an empty, non-null list, because the clear runs first.
     */
    public void setMaintanceList(JSONArray data){
        try{
            maintanceListClear();
            int len = data.length();
            for (int i=0;i<len;i++){
                JSONObject object = data.getJSONObject(i);
                RecordItem record = new RecordItem(object);
                maintanceList.add(record);
            }
        }catch (Exception e){
        }
    }

    /**
     * Same clear-then-parse rule as setMaintanceList, applied to favoriteList.
     */
    public void setFavoriteList(JSONArray data){
        try{
            favoriteListClear();
            int len = data.length();
            for (int i=0;i<len;i++){
                JSONObject object = data.getJSONObject(i);
                RecordItem record = new RecordItem(object);
                favoriteList.add(record);
            }
        }catch (Exception e){
        }
    }

    public boolean isFavorite(String CarId, String Record)
    {
        return false;
    }

    /**
     * Creates the list on first use and afterwards clears it in place, so references handed out
     * earlier see the new contents instead of a stale copy.
     */
    public void maintanceListClear(){
        if(maintanceList==null){
            maintanceList = new ArrayList<RecordItem>();
        }else {
            maintanceList.clear();
        }
    }

    /**
     * Same lazy create-or-clear rule for the favorite cache.
     */
    public void favoriteListClear(){
        if(favoriteList==null){
            favoriteList = new ArrayList<RecordItem>();
        }else{
            favoriteList.clear();
        }
    }
}
