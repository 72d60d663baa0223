/*
 * Runs a short rating flow inside a dialog fragment with three panels: a like/dislike choice, a
 * star rating, and an email feedback form. onCreateView inflates the layout and routes every
 * button click to onClick. onClick first marks the user as rated in local preferences, then swaps
 * panel visibility or closes the dialog. A like leads to the star panel, where a rating above
 * three opens the Play Store page and a lower one falls back to the email panel; a dislike goes
 * straight to the email panel. sendEmail builds a send intent with a device report in the body and
 * opens a chooser.
 */
package applock.app.lock.photos.locker.privacy.protector.view.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.util.DeviceParams;
import applock.app.lock.photos.locker.privacy.protector.util.DeviceUtils;
import applock.app.lock.photos.locker.privacy.protector.util.GeneralUtils;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;

import com.willy.ratingbar.ScaleRatingBar;

import java.util.Locale;

public class RatingFragment extends DialogFragment implements View.OnClickListener {
    private ScaleRatingBar ratingBar;
    private LinearLayout selectLayout, rateLayout, emailLayout;

    /**
     * Set only by the like button; the star panel's OK does nothing unless it is true.
     */
    private boolean liked = false;

    public static RatingFragment newInstance() {
        return new RatingFragment();
    }

    private void sendEmail() {
        // ACTION_SEND with the message/rfc822 type set below lets the chooser offer mail apps.
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        String[] mailto = {"feedback@mail.example"};
        emailIntent.putExtra(Intent.EXTRA_EMAIL, "feedback@mail.example");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Applock: ");
        emailIntent.putExtra(Intent.EXTRA_CC, new String[]{"feedback@mail.example"});
        emailIntent.putExtra(Intent.EXTRA_EMAIL, mailto);
        // Stays empty when any device lookup throws, so the chooser still opens with a blank body.
        String extraText = "";
        try {
            Activity activity = getActivity();
            // Device details are gathered only while the activity is live, since the resolution
            // and version code lookups use it.
            if (activity != null && !activity.isFinishing()) {
                String deviceModel = DeviceUtils.getDeviceModel();
                String manufacturer = Build.MANUFACTURER;
                String androidVersionNumber = Build.VERSION.RELEASE;
                String ramSize = DeviceUtils.getRamSize(getContext());
                String screenResolution = DeviceUtils.getScreenResolution(activity);
                String appVersionCode = String.valueOf(DeviceParams.getVersionCode(activity));
                String systemLanguage = Locale.getDefault().getLanguage();
                StringBuilder b = new StringBuilder();
                // The body starts with blank lines and a dash rule, leaving room above for the
                // user's own text, then one labelled line per field.
                b.append("\n\n\n\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
                b.append("\n");
                b.append("For fixing problem, please keep info below:");
                b.append("\n");
                b.append("Manufacturer:  ");
                b.append(manufacturer);
                b.append("\n");
                b.append("RAM:  ");
                b.append(ramSize);
                b.append("\n");
                b.append("Model:  ");
                b.append(deviceModel);
                b.append("\n");
                b.append("Resolution:  ");
                b.append(screenResolution);
                b.append("\n");
                b.append("System Language:  ");
                b.append(Locale.getDefault().getLanguage());
                b.append("\n");
                b.append("App Language:  ");
                b.append(systemLanguage);
                b.append("\n");
                b.append("Android Version:  ");
                b.append(androidVersionNumber);
                b.append("\n");
                b.append("AL Version:  ");
                b.append(appVersionCode);
                extraText = b.toString();
            }
        } catch (Exception e) {
        }
        emailIntent.putExtra(Intent.EXTRA_TEXT, extraText);
        emailIntent.setType("message/rfc822");
        // createChooser asks the user to pick an app each time, under a localized chooser title.
        getActivity().startActivity(Intent.createChooser(emailIntent, getActivity().getString(R.string.chose_the_software_to_send_email)));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All six buttons share this fragment as listener; onClick tells them apart by view id.
        final View content = inflater.inflate(R.layout.dialog_rating, container, false);
        ratingBar = (ScaleRatingBar) content.findViewById(R.id.rating_scale_rating_bar);
        selectLayout = (LinearLayout) content.findViewById(R.id.select_layout);
        rateLayout = (LinearLayout) content.findViewById(R.id.rate_layout);
        emailLayout = (LinearLayout) content.findViewById(R.id.email_layout);
        content.findViewById(R.id.like_btn).setOnClickListener(this);
        content.findViewById(R.id.unlike_btn).setOnClickListener(this);
        content.findViewById(R.id.rate_cancel).setOnClickListener(this);
        content.findViewById(R.id.rate_ok).setOnClickListener(this);
        content.findViewById(R.id.email_cancel).setOnClickListener(this);
        content.findViewById(R.id.email_ok).setOnClickListener(this);

        return content;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the dialog title bar; the custom style supplies the rest of the
        // look.
        setStyle(STYLE_NO_TITLE, R.style.ProcessCleanDialog);
        setCancelable(true);
    }


    @Override
    public void onClick(View v) {
        Activity activity = getActivity();

        // Clicks after the activity is gone or finishing are ignored, so nothing is recorded or
        // launched.
        if (activity == null || activity.isFinishing())
            return;
        // Any button, including the cancel ones, marks the prompt as answered; commit writes the
        // preference synchronously before the panels change.
        SharedPrefsHelper.getLocalStatePrefs(activity).edit().putBoolean("rated", true).commit();
        switch (v.getId()) {
            case R.id.like_btn:
                // Toggling visibility, rather than adding views, moves the user between panels
                // within the same dialog.
                selectLayout.setVisibility(View.GONE);
                rateLayout.setVisibility(View.VISIBLE);
                liked = true;
                break;
            case R.id.unlike_btn:
                selectLayout.setVisibility(View.GONE);
                emailLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.rate_cancel:
                dismiss();
                break;
            case R.id.rate_ok:
                if (liked) {
                    // Ratings above three, such as 4 or 5, open the store listing and close the
                    // dialog; a rating of 3 or less, such as 2, switches to the email panel and
                    // leaves it open.
                    if (ratingBar.getRating() > 3) {
                        // Opens a VIEW intent on the app's own Play Store URI, built from its
                        // package name.
                        if (!activity.isFinishing()) {
                            String packageName = activity.getPackageName();
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, GeneralUtils.getPlayStoreUri(packageName)));
                        }
                        dismiss();
                    } else {
                        rateLayout.setVisibility(View.GONE);
                        emailLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.email_cancel:
                dismiss();
                break;
            case R.id.email_ok:
                sendEmail();
                dismiss();
                break;
            default:
                break;
        }
    }

}
