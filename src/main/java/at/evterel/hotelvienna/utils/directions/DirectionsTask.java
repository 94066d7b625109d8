/*
 * Fetches and parses a route off the main thread while a progress dialog that cannot be cancelled
 * is shown. onPreExecute shows the dialog. doInBackground reads the coordinates and mode from the
 * first map argument and runs DirectionsFetcher. onPostExecute dismisses the dialog, then either
 * hands the points to the listener or shows an error toast.
 */
package at.evterel.hotelvienna.utils.directions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import at.evterel.hotelvienna.R;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Map;

import org.w3c.dom.Document;

public class DirectionsTask extends AsyncTask<Map<String,String>,Object,ArrayList> {


    private ProgressDialog progressDialog;
    private Activity activity;
    /**
     * Set only in doInBackground and read in onPostExecute. It decides between calling the
     * listener and showing the toast.
     */
    private Exception exception;

    private DirectionsListener listener = null;


    public interface DirectionsListener {
        void onDirectionsReady(ArrayList directions);
    }

    public DirectionsTask(Activity activity) {
        this.activity = activity;
    }

    private void showErrorToast() {
        Context context   = activity.getApplicationContext();
        CharSequence text = context.getString(R.string.string_error_when_retrieving_data);
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
    }

    @Override
    protected ArrayList doInBackground(Map<String, String>... args) {
        // Only the first map is used, and later arguments are ignored.
        Map<String,String> parameters = args[0];

         /*
         Parametros necesarios para realizar la ruta: user_current_lat, user_current_long,
         destination_lat, destination_long y directions_mode.
         */

        try {

            // A missing key or non-numeric text makes Double.valueOf throw. The exception is
            // stored below, and onPostExecute shows the toast.
            LatLng origin      = new LatLng(Double.valueOf(parameters.get("user_current_lat")), Double.valueOf(parameters.get("user_current_long")));
            LatLng destination = new LatLng(Double.valueOf(parameters.get("destination_lat")), Double.valueOf(parameters.get("destination_long")));

            DirectionsFetcher directionsFetcher = new DirectionsFetcher();
            Document document = directionsFetcher.fetchDocument(origin, destination, parameters.get("directions_mode"));

            // Devuelve las instrucciones parseadas.
            if(document != null){ return directionsFetcher.parseDirections(document); }
            // A null document sets no exception, so the listener receives null directions rather
            // than the toast appearing.
            return null;
        }
        catch (Exception e){
            this.exception = e;
        }

        return null;
    }

    @Override
    public void onPostExecute(ArrayList directions) {

        // The outcome is delivered only while the dialog is still showing. If the dialog was
        // dismissed elsewhere, neither the listener nor the toast runs.
        if(this.activity != null && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();

            if (exception == null) {
                if(this.listener != null){ this.listener.onDirectionsReady(directions); }
            }
            else {
                showErrorToast();
            }
        }
    }

    public void setListener(DirectionsListener listener){
        this.listener = listener;
    }

    @Override
    public void onPreExecute(){
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Calculating directions");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }
}
