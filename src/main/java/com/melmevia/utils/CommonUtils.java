/*
 * Static helpers shared across the app's screens: a blocking progress dialog and toasts, checks on
 * network and storage, file and image cleanup, Pacific-time date formatting and time-zone
 * conversion, list-height and text-truncation layout tweaks, image scaling and Base64 encoding,
 * and device details. Most methods stand alone. State is shared in two places: the notification
 * manager saved by showNotification is the one hideNotification cancels through, and
 * readMoreVisibility stores a context and full text in a view's tag that moreClickListener reads
 * back when the view is clicked.
 */
package com.melmevia.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.melmevia.R;
import com.melmevia.dto.ImagePathBase64Pair;
import com.melmevia.dto.RespondResolveDTO;
import com.melmevia.dto.ValueDTO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class CommonUtils {
    /**
     * Set only by showNotification; until then it stays null and hideNotification does nothing.
     */
    private static NotificationManager notificationManager = null;

    /**
     * Builds and shows the dialog before returning it, so the caller only has to dismiss it. It
     * cannot be cancelled by back or an outside touch, so a caller that never dismisses it leaves
     * the screen blocked.
     */
    public static Dialog getProgressDialog(Context ctx, String message, int gifIcon) {
        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.progress_dialog);
        dialog.setCancelable(false);
        GifImageView gifImageView = (GifImageView) dialog.findViewById(R.id.custom_gif);
        TextView messageTV = (TextView) dialog.findViewById(R.id.loading_message_tv);
        GifDrawable gifDrawable;
        // INVISIBLE rather than GONE keeps the label's space, so the layout does not shift when
        // there is no message; a null message throws here.
        if (message.equals(""))
            messageTV.setVisibility(View.INVISIBLE);
        else
            messageTV.setText(message);
        // A GIF that cannot be loaded is only logged, and the dialog is still shown with an empty
        // image.
        try {
            gifDrawable = new GifDrawable(ctx.getResources(), gifIcon);
            gifImageView.setImageDrawable(gifDrawable);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        dialog.show();
        return dialog;
    }

    /**
     * Reports true whenever the system has an active network entry, without checking whether that
     * network is connected.
     */
    public static boolean isNetworkAvailable(Context con) {
        ConnectivityManager cm = (ConnectivityManager) con
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkinfo = cm.getActiveNetworkInfo();
        if (networkinfo == null) {
            return false;

        } else {
            return true;
        }
    }

    public static void getToastMessage(Context context, String messageToast) {
        Toast.makeText(context, messageToast, Toast.LENGTH_SHORT).show();
    }

    /**
     * Inflates a custom layout so the message appears bold and centred on screen, not in the
     * platform's default toast style.
     */
    public static void getFormSubmittedToast(final Context context, final String message) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast_form_submitted_layout, null);
        TextView textView = (TextView) layout.findViewById(R.id.message_tv);
        textView.setText(message);
        textView.setTypeface(CustomFont.getInstance().getHelveticaNeueLTProBoldFont(context));
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    public static void getLogs(String messageLog) {
        Log.i("====Store Ranker", "=======" + messageLog + "--------!>");
    }

    /**
     * Creates the directory and any missing parents, but only while external storage is shared,
     * checking or mounted; in any other state nothing happens. The result of mkdirs is not
     * checked.
     */
    public static void checkForDirectory(String directoryPath) {
        if (isSdPresent()) {
            File f = new File(directoryPath);

            try {
                if (!f.isDirectory()) {
                    f.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean isSdPresent() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED)
                || Environment.getExternalStorageState().equals(Environment.MEDIA_CHECKING)
                || Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

    }

    /**
     * Null and empty paths are skipped. The delete result is logged, not returned, so callers
     * cannot tell whether the file was removed.
     */
    public static void deleteFileIfExists(String filePath) {
        if (filePath != null && !filePath.equals("")) {
            File file = new File(filePath);
            if (file.exists()) {
                boolean fileDeleteStatus = file.delete();
                CommonUtils.getLogs("File Delete Status::" + fileDeleteStatus);
            }
        }
    }

    public static void deleteMultipleImagesOfKPI(ArrayList<ValueDTO> valuesList) {
        // The catch sits outside both loops, so an exception from any entry ends the whole pass
        // and later files stay on disk.
        try {
            for (ValueDTO tempValueDTO : valuesList) {
                for (ImagePathBase64Pair imagePathBase64Pair : tempValueDTO.getImagePathBase64PairsList()) {
                    deleteFileIfExists(imagePathBase64Pair.getImagePath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteMultipleImagesByPathsList(List<ImagePathBase64Pair> imagePathsList) {
        if (imagePathsList != null) {
            try {
                for (ImagePathBase64Pair imagePathBase64Pair : imagePathsList) {
                    deleteFileIfExists(imagePathBase64Pair.getImagePath());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each entry's path field may hold several paths joined by commas; "a.png,b.png" deletes both
     * files. No exception is caught, and a null path throws.
     */
    public static void deleteMultipleImagesOfRespond(ArrayList<RespondResolveDTO> respondResolveList) {
        for (RespondResolveDTO tempRespondResolveDTO : respondResolveList) {
            if (!tempRespondResolveDTO.getImagePath().equals("")) {
                for (String tempImagePath : tempRespondResolveDTO.getImagePath().split(",")) {
                    deleteFileIfExists(tempImagePath);
                }
            }
        }
    }

    /**
     * Formats the current instant as wall-clock time in the PST8PDT zone, whatever zone the device
     * is set to.
     */
    public static String getCurrentDateAndTime() {
        DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        originalFormat.setTimeZone(TimeZone.getTimeZone("PST8PDT"));
        Calendar calendar = Calendar.getInstance();
        return originalFormat.format(calendar.getTime());
    }

    /**
     * One drawable serves as placeholder for an empty URI, a failed load and a load in progress.
     * RGB_565 uses 2 bytes per pixel, half of ARGB_8888, and images fade in over 300 ms.
     */
    public static DisplayImageOptions returnDisplayOptions(int defaultImage) {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(defaultImage)
                .showImageOnFail(defaultImage)
                .showImageOnLoading(defaultImage).resetViewBeforeLoading(true)
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300)).build();
    }

    /**
     * "" and the literal "null" both map to 0. Any other text goes to Integer.parseInt, which
     * throws NumberFormatException for non-numeric input, and a null argument throws at equals.
     */
    public static int getIntFromString(String value) {
        if (value.equals("") || value.equals("null")) {
            return 0;
        } else {
            return Integer.parseInt(value);
        }
    }

    @SuppressLint("NewApi")
    public static void showNotification(Context context, String contentTitle) {
        try {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder mainNotificationBuilder = new Notification.Builder(context).setContentTitle(context.getString(R.string.app_name)).setContentText(contentTitle).setSmallIcon(android.R.drawable.ic_popup_sync);
            Notification notifyDetails = mainNotificationBuilder.build();
            // Every call posts under the same fixed ID, so a new notification replaces the one
            // already shown, and hideNotification removes it.
            notificationManager.notify(Constants.SIMPLE_NOTIFICATION_ID, notifyDetails);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void hideNotification() {
        try {
            if (notificationManager != null)
                notificationManager.cancel(Constants.SIMPLE_NOTIFICATION_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" for a null or empty path and for any failure. BitmapFactory.decodeFile returns
     * null for an unreadable file, and the resulting exception is caught here.
     */
    public static String getBase64DataFromImagePath(String imagePath) {
        String encodedImageString = "";
        try {
            if (imagePath != null && !imagePath.equals("")) {
                Bitmap bm = BitmapFactory.decodeFile(imagePath);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect. The output size depends
                // on the decoded pixels, not on the size of the source file.
                bm.compress(Bitmap.CompressFormat.PNG, 100, baos); // bm is the bitmap object
                byte[] b = baos.toByteArray();
                // Base64.DEFAULT inserts line breaks into long output.
                encodedImageString = Base64.encodeToString(b, Base64.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
            encodedImageString = "";
        }

        return encodedImageString;

    }

    public static boolean isValidEmailFormat(String email) {
        boolean status = false;
        try {
            String ePattern = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
            Pattern p = Pattern.compile(ePattern);
            Matcher m = p.matcher(email);
            status = m.matches();
        } catch (Exception e) {
            e.printStackTrace();
            status = false;
        }
        return status;
    }


    /**
     * The input "MM-dd-yyyy" is read as midnight Pacific time and subtracted from the current
     * instant. Returns "" for a null or empty input and after a parse error.
     */
    public static String getDaysBetweenTwoDates(String fromDateString) {
        DateFormat format = new SimpleDateFormat("MM-dd-yyyy");
        format.setTimeZone(TimeZone.getTimeZone("PST8PDT"));
        String days_difference = "";
        if (fromDateString != null && !fromDateString.equals("")) {
            try {
                Date fromDate = format.parse(fromDateString);
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("PST8PDT"));
                Date currentDate = calendar.getTime();
                // Find the difference between two dates.
                long diff = currentDate.getTime() - fromDate.getTime();
                // TimeUnit.DAYS.convert truncates toward zero: 36 hours gives "1", and a date
                // later than now gives "0" or a negative count.
                days_difference = "" + TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return days_difference;
    }

    /**
     * Input is read as Pacific time. The zone abbreviation, lowercased, names a string resource
     * holding a zone ID; an unknown one falls back to PST8PDT. The abbreviation itself is appended
     * to the result. An empty zone or a date in another form returns the input unchanged.
     */
    public static String convertToOtherTimeZone(Context context, String lastUpdatedDate, String timeZone, String forFormat) {
        // Reassigning "" returns the empty input unchanged; a null date throws at equals.
        if (lastUpdatedDate.equals("")) {
            lastUpdatedDate = "";
        } else if (!timeZone.equals("")) {
            SimpleDateFormat originalFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
            originalFormat.setTimeZone(TimeZone.getTimeZone("PST8PDT"));
            Date originalDate = null;
            try {
                originalDate = originalFormat.parse(lastUpdatedDate);
            } catch (ParseException e) {
                e.printStackTrace();
                return lastUpdatedDate;
            }

            // The lowercased abbreviation is looked up as a string resource name, so "EST" looks
            // for a resource called "est"; getIdentifier returns 0 when none exists.
            int strId = context.getResources().getIdentifier(timeZone.toLowerCase(), "string", context.getPackageName());
            String timeZoneName = "PST8PDT";
            if (strId != 0) {
                timeZoneName = context.getResources().getString(strId);
            }
            SimpleDateFormat sdf = new SimpleDateFormat(forFormat);
            // TimeZone.getTimeZone falls back to GMT when the resource holds an ID it does not
            // recognise.
            sdf.setTimeZone(TimeZone.getTimeZone(timeZoneName));
            String selectedFormat = sdf.format(originalDate);
            lastUpdatedDate = selectedFormat + " " + timeZone;
        }

        return lastUpdatedDate;
    }

    /**
     * Same steps as convertToOtherTimeZone, but the zone abbreviation is not appended to the
     * result.
     */
    public static String convertToOtherTimeZoneWithoutTimeZome(Context context, String lastUpdatedDate, String timeZone, String forFormat) {
        if (lastUpdatedDate.equals("")) {
            lastUpdatedDate = "";
        } else if (!timeZone.equals("")) {
            SimpleDateFormat originalFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
            originalFormat.setTimeZone(TimeZone.getTimeZone("PST8PDT"));
            Date originalDate = null;
            try {
                originalDate = originalFormat.parse(lastUpdatedDate);
            } catch (ParseException e) {
                e.printStackTrace();
                return lastUpdatedDate;
            }

            int strId = context.getResources().getIdentifier(timeZone.toLowerCase(), "string", context.getPackageName());
            String timeZoneName = "PST8PDT";
            if (strId != 0) {
                timeZoneName = context.getResources().getString(strId);
            }
            SimpleDateFormat sdf = new SimpleDateFormat(forFormat);
            sdf.setTimeZone(TimeZone.getTimeZone(timeZoneName));
            String selectedFormat = sdf.format(originalDate);
            lastUpdatedDate = selectedFormat;
        }

        return lastUpdatedDate;
    }

    /**
     * Sizes the list so that every row shows at full height, for a list placed inside a scrolling
     * parent. The adapter must be set first; without one, nothing changes.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        // The width comes from the list's current width but in UNSPECIFIED mode, so each row is
        // measured at its natural size.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as convertView, so an adapter that recycles
            // views measures every row with one view.
            view = listAdapter.getView(i, view, listView);
            if (i == 0)
                view.setLayoutParams(new LayoutParams(desiredWidth, LayoutParams.WRAP_CONTENT));

            view.measure(desiredWidth, MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Row heights are added to (count − 1) dividers. For three rows of 100 px and a 2 px
        // divider, the height is 300 + 2·2 = 304.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Waits for the first layout pass, because the line count is not known before it. The listener
     * removes itself, so it runs only once for each call.
     */
    public static void readMoreVisibility(final Context context, final TextView actualContentTV) {
        ViewTreeObserver vto = actualContentTV.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = actualContentTV.getViewTreeObserver();
                obs.removeGlobalOnLayoutListener(this);
                if (actualContentTV.getLineCount() > 2) {
                    String content = actualContentTV.getText().toString();
                    Pair<Context, String> dataPairs = new Pair<Context, String>(context, content);
                    // The tag must be set before the click listener is installed, because
                    // moreClickListener reads the context and full text back from it.
                    actualContentTV.setTag(dataPairs);
                    int lineEndIndex = actualContentTV.getLayout().getLineEnd(1);
                    String text = actualContentTV.getText().subSequence(0, lineEndIndex - 3) + "...";
                    actualContentTV.setText(text);
                    actualContentTV.setOnClickListener(moreClickListener);

                }
            }

        });
    }

    /**
     * One shared listener serves every truncated view; each view carries its own data in its tag.
     */
    private static OnClickListener moreClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            @SuppressWarnings("unchecked")
            Pair<Context, String> dataPair = (Pair<Context, String>) view.getTag();
            Context context = dataPair.first;
            String content = dataPair.second;
            TextView clickedTV = (TextView) view;
            CustomDialogs.getKpiDescriptionPopup(context, content, "Comment");
        }
    };

    /**
     * Caps the longer side at 500 and keeps the aspect ratio. For 1000×600 the ratio is 2, giving
     * 500×300; 800×800 gives 500×500; 400×300 is returned unchanged.
     */
    public static Pair<Double, Double> getScaledSize(int width, int height) {
        double scaledWidth = 0;
        double scaledHeight = 0;
        double maximumValue = 500.0;
        if (width >= height) {
            maximumValue = width;
        } else {
            maximumValue = height;
        }
        double scalingRatio = maximumValue / 500.0;
        scaledWidth = width;
        scaledHeight = height;
        if (maximumValue == width && maximumValue > 500.0) {
            scaledWidth = 500;
            scaledHeight = scaledHeight / scalingRatio;
        } else if (maximumValue == height && maximumValue > 500.0) {
            scaledHeight = 500;
            scaledWidth = scaledWidth / scalingRatio;
        }
        return new Pair<Double, Double>(scaledWidth, scaledHeight);
    }

    /**
     * Recursively deletes every file in the tree but leaves each directory in place, including the
     * one passed in.
     */
    public static void deleteDirectory(File fileOrDirectory) {
        getLogs("Full Path:::" + fileOrDirectory.getAbsolutePath());
        if (fileOrDirectory.exists()) {
            File[] listFiles = fileOrDirectory.listFiles();
            for (int index = 0; index < listFiles.length; index++) {
                if (listFiles[index].isDirectory()) {
                    deleteDirectory(listFiles[index]);
                } else {
                    listFiles[index].delete();
                }
            }
        }
    }

    /**
     * Each file adds its byte length and each subfolder adds the value of the recursive call; the
     * sum is then divided by 1024 before returning.
     */
    public static double folderSize(File directory) {
        double length = 0;
        for (File file : directory.listFiles()) {
            if (file.isFile())
                length += file.length();
            else
                length += folderSize(file);
        }
        return length / 1024;
    }

    /**
     * Free bytes on the app's external files directory, converted to megabytes: 52,428,800 bytes
     * gives 50.0.
     */
    public static double getAvailableSpace(Context context) {
        File path = context.getExternalFilesDir(null);
        return new File(path.getAbsolutePath()).getFreeSpace() / (1024.0 * 1024.0);
    }

    /**
     * The package counts as installed when getPackageInfo succeeds; NameNotFoundException maps to
     * false.
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            installed = false;
        }
        return installed;
    }

    /**
     * The maker is left out when the model already starts with it. Maker "maker" with model "M1"
     * gives "Model:Maker M1;Operating System :" followed by the release.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String version = Build.VERSION.RELEASE;
        version = "Operating System :" + version;
        if (model.startsWith(manufacturer)) {
            return "Model:" + capitalize(model) + ";" + version;
        } else {
            return "Model:" + capitalize(manufacturer) + " " + model + ";" + version;
        }
    }

    /**
     * Only the first character is upper-cased and the rest is kept as is. Null or empty input
     * gives "".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

}
