/*
 * Fetches top news articles as JSON in a background task, builds one NewsData per article and
 * shows them through CustomAdapter in a ListView. A progress dialog that can't be cancelled is
 * shown from the task's start until its result reaches the UI thread, and onDestroy closes it if
 * it is still open. Network and parse errors are only printed, leaving newsArray with whatever was
 * added before the failure, possibly nothing.
 */
package valbedor.weather.forecast.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import valbedor.weather.forecast.R;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends Activity {

    Context context = NewsActivity.this;
    LinearLayout llad;
    ListView lv;
    ImageView imgnews;
    private ProgressDialog pDialog;
    /**
     * Filled by getAdDataStart on the worker thread and read only in onPostExecute, after the
     * background work has finished.
     */
    ArrayList<NewsData> newsArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        lv = (ListView)findViewById(R.id.lv);
        imgnews = (ImageView)findViewById(R.id.img_news);


        // onPreExecute runs on this thread during execute, so pDialog exists before onDestroy can
        // read it.
        new AdDataStartFetch().execute();
    }

    @Override
    protected void onDestroy() {
        // A screen destroyed while the fetch runs (for example on rotation) closes its dialog here,
        // so the dialog's window does not outlive it.
        if (pDialog.isShowing())
            pDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Runs on the background thread: one blocking GET, then the top-level status must be ok before
     * six string fields are read per article. getString throws when a field is absent, which ends
     * the loop and keeps only the articles added before it.
     */
    private void getAdDataStart() {
        String adurl = "https://newsapi.org/v1/articles?source=google-news&sortBy=top&apiKey=YOUR_NEWSAPI_KEY";
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(adurl);
        // A fresh list on each call, so it is empty rather than null when the request or the parse
        // fails.
        newsArray = new ArrayList<NewsData>();
        try {
            HttpResponse response = httpclient.execute(httpget);
            String result = EntityUtils.toString(response.getEntity());
            Log.e("Response : ", "" + result);
            if (result != null && result.length() != 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    // Any other status leaves the list empty without an exception.
                    if (status.equals("ok")) {
                        JSONArray articles = jsonObject.getJSONArray("articles");
                        {
                            for (int i = 0; i < articles.length(); i++) {

                                JSONObject article = articles.getJSONObject(i);
                                String author = article.getString("author");
                                String title = article.getString("title");
                                String description = article.getString("description");
                                String url = article.getString("url");
                                String urlToImage = article.getString("urlToImage");
                                String publishedAt = article.getString("publishedAt");

                                NewsData nd = new NewsData();
                                nd.setAuther(author);
                                nd.setTitle(title);
                                nd.setDescription(description);
                                nd.setUrl(url);
                                nd.setUrlToImage(urlToImage);
                                nd.setPublishAt(publishedAt);
                                newsArray.add(nd);


                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }



    private class AdDataStartFetch extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(NewsActivity.this);
            pDialog.setMessage("Please wait...");
            // The dialog can't be cancelled, so the user waits until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            getAdDataStart();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();

            // Runs on the UI thread; an empty newsArray gives an empty list.
            ListAdapter adapter = new CustomAdapter(NewsActivity.this,  newsArray);
            lv.setAdapter(adapter);


        }
    }
}
