package talvito.schoolofnet.com.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.Patterns;
import android.view.inputmethod.InputMethodManager;

import com.bitmovin.player.offline.options.OfflineContentOptions;
import com.bitmovin.player.offline.options.OfflineOptionEntry;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import talvito.schoolofnet.com.R;
import talvito.schoolofnet.com.activities.Login;
import talvito.schoolofnet.com.models.Course;
import talvito.schoolofnet.com.models.Video;

public class Utilities {
    /**
     * \class Utilities
     *
     * General utilities and functions that can be helpful anywhere on the application.
     **/

    //Connection state monitor
    public static NetworkChangeReceiver connectivityMonitor;
    //Auth token for api calls
    public static String authToken = "";

    //Starts an activity without extras.
    public static void startActivity(Activity activity, Class newActivity) {
        activity.startActivity(new Intent(activity, newActivity));
    }

    //Sets the auth token and save it in sharedpreferences
    public static void setAuthToken(String token) {
        SharedPreferences preferences = CourseApplication.getAppInstance().
                getSharedPreferences("CoursePref", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();

        // user is logged out if (token == null)
        if (token == null) {
            editor.remove("token");
        } else {
            editor.putString("token", token);
        }

        editor.apply();
        // After logout the in-memory copy is the empty string, as getAuthToken gives for a missing
        // key, so no request sends or trips over a null token.
        authToken = token == null ? "" : token;
    }

    //Get the auth token stored in sharedpreferences
    public static String getAuthToken() {
        SharedPreferences preferences = CourseApplication.getAppInstance().
                getSharedPreferences("CoursePref", Context.MODE_PRIVATE);

        // A missing key yields an empty string, never null, and the cached static field is
        // overwritten on every call.
        authToken = preferences.getString("token", "");

        return authToken;
    }

    //Clear session and go to login.
    public static void logout(Activity activity) {
        // The local download records are cleared before the token is dropped, so the next user
        // does not see the previous session's offline videos.
        DownloadService.instance.cleanDB();

        Utilities.setAuthToken(null);

        Intent intent = new Intent(activity, Login.class);
        // Clearing the task (which takes effect only with NEW_TASK) removes every activity under
        // Login, so Back cannot return to a screen of the ended session.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token to pass, so the call is skipped.
        if(activity.getCurrentFocus() == null) return;
        inputMethodManager.hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(), 0);
    }

    //Checks if an email is valid
    public static boolean isValidEmail(String target) {
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    //Shows a message with the String informed
    public static void showMessage(String message, String titulo, Context context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(titulo)
                .setMessage(message)
                .create();
        alertDialog.show();
    }


    @RequiresApi(api = 26)
    public static String decryptGzipped(String input) throws IOException {
        byte[] bytes = Base64.decode(input, Base64.DEFAULT);
        ByteArrayInputStream memoryStream = new ByteArrayInputStream(bytes);
        GZIPInputStream gzip = new GZIPInputStream(memoryStream);
        final BufferedReader bf = new BufferedReader(new InputStreamReader(gzip, "UTF-8"));
        String outStr = "";
        String line;
        // readLine strips line terminators, so a multi-line payload comes back joined on one line
        // with its breaks lost.
        while ((line = bf.readLine()) != null) {
            outStr += line;
        }
        return outStr;
    }

    public static List<OfflineOptionEntry> getAsOneList(OfflineContentOptions options) {
        // Order is video, then audio, then text entries, each group keeping its source order.
        List<OfflineOptionEntry> allEntries = new ArrayList<>(options.getVideoOptions());
        allEntries.addAll(options.getAudioOptions());
        allEntries.addAll(options.getTextOptions());
        return allEntries;
    }

    public static int colorFor(String code){
        // The fallback color is looked up even when the code parses.
        int defaultColor = CourseApplication.getAppInstance().
                getResources().getColor(R.color.colorPrimary);

        try {
            // A code Color cannot parse, such as "blue-ish", gives the primary color instead of
            // throwing.
            return Color.parseColor(code);
        }catch (IllegalArgumentException ex){
            return defaultColor;
        }
    }

    public static void startVideoDownload(Video video, Course course){
        // Set before enqueueing so the download UI is requested before any progress arrives.
        video.shouldShowDownloadUI = true;
        OfflineManager.instance.appendVideo(video, course);
        DownloadService.instance.enqueue(video);
    }

    public static void deleteVideo(Activity activity, DialogInterface.OnClickListener dListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Você tem certeza que deseja remover esse vídeo?");

        builder.setPositiveButton(android.R.string.ok,dListener);
        // Cancel has no listener, so declining just closes the dialog and dListener never runs.
        builder.setNegativeButton(android.R.string.cancel,null);

        builder.show();
    }

    //Formats a date as a dd-MM-yyyy key
    public static String getKeyFormat(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        // A null date gives an empty key instead of an exception from format.
        if (date == null) return "";

        return simpleDateFormat.format(date);
    }
}
