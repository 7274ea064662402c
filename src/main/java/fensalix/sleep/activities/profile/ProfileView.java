/*
 * Drives the profile screen: it shows the stored user name, avatar and building statistics, hosts
 * the settings sub-view, and lets the user replace the avatar. Replacing the avatar runs as a
 * chain: a permission request, a source dialog, a camera intent (request 2000) or a gallery intent
 * (2001), a square UCrop crop, then a multipart upload whose returned URL is saved in the data
 * manager and displayed. Click and upload subscriptions are collected in one set and ended,
 * together with the theme listener and the loading dialog, when the view leaves the window.
 */
package fensalix.sleep.activities.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jakewharton.rxbinding.view.RxView;
import com.tbruyelle.rxpermissions.Permission;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import retrofit2.Response;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import fensalix.sleep.R;
import fensalix.sleep.activities.common.ActivityResultHandler;
import fensalix.sleep.activities.common.YFActivity;
import fensalix.sleep.activities.common.YFView;
import fensalix.sleep.models.AvatarResponse;
import fensalix.sleep.models.Building;
import fensalix.sleep.network.SleepApiService;
import fensalix.sleep.network.error.ErrorHandler;
import fensalix.sleep.tools.Colors;
import fensalix.sleep.tools.TextStyler;
import fensalix.sleep.tools.TouchFeedbackListener;
import fensalix.sleep.tools.coredata.CoreDataManager;
import fensalix.sleep.tools.coredata.SUDataManager;
import fensalix.sleep.tools.dialog.LoadingDialog;
import fensalix.sleep.tools.permission.PermissionHelper;
import fensalix.sleep.tools.permission.PermissionType;
import fensalix.sleep.tools.theme.ThemeAware;
import fensalix.sleep.tools.theme.ThemeColors;
import fensalix.sleep.tools.theme.ThemeManager;

/**
 * The view controller related to the profileview.
 */

public class ProfileView extends YFView implements ActivityResultHandler, ThemeAware {
  private LayoutInflater layoutInflater;
  private ImageView backButton;
  private TextView titleView;
  private SimpleDraweeView avatarView;
  private TextView usernameView;
  private TextView buildingsNumberView;
  private TextView buildingsTextView;
  private TextView maxDayNumberView;
  private TextView maxDayTextView;
  private TextView durationNumberView;
  private TextView durationTextView;
  private LoadingDialog progressDialog;

  /**
   * Media-store URI created in captureImageFromCamera and used as the crop source when request
   * 2000 returns. It is null until a capture starts, and stays null if the insert returns null.
   */
  private Uri pendingPhotoUri;

  /**
   * Supplies the user name, avatar URL, user id and longest built-day streak; a successful upload
   * writes the new avatar URL back here.
   */
  private SUDataManager dataManager = CoreDataManager.getSuDataManager();
  // Contains all subscriptions that need to be tracked, for memory usage.
  // These subscriptions will be unsubscribed once detached from window.
  private Set<Subscription> subscriptions = new HashSet<>();

  private File cameraDirectory = new File(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/DCIM/Camera");

  /**
   * Handed to ThemeManager through getThemeListener while the view is attached. Titles, numbers
   * and the back icon follow the theme, while the three captions always keep Colors.secondaryText.
   */
  private Action1<ThemeColors> themeListener = new Action1<ThemeColors>() {
    @Override
    public void call(ThemeColors themeColors) {
      titleView.setTextColor(themeColors.getTextColor());
      backButton.setColorFilter(themeColors.getIconColor());


      usernameView.setTextColor(themeColors.getTextColor());
      buildingsNumberView.setTextColor(themeColors.getTextColor());
      buildingsTextView.setTextColor(Colors.secondaryText);
      maxDayNumberView.setTextColor(themeColors.getTextColor());
      maxDayTextView.setTextColor(Colors.secondaryText);
      durationNumberView.setTextColor(themeColors.getTextColor());
      durationTextView.setTextColor(Colors.secondaryText);
    }
  };

  public ProfileView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // The inflater must exist before onFinishInflate, which uses it to build the settings
    // sub-view; the dialog is built once here and reused by every upload.
    layoutInflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    progressDialog = new LoadingDialog.Builder(context).setSize(100).setColor(Color.WHITE).build();
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    backButton = (ImageView) this.findViewById(R.id.profileview_backbutton);
    titleView = (TextView) this.findViewById(R.id.profileview_title);
    avatarView = (SimpleDraweeView) this.findViewById(R.id.profileview_avatar);
    usernameView = (TextView) this.findViewById(R.id.profileview_username);
    buildingsNumberView = (TextView) this.findViewById(R.id.profileview_buildingsnumber);
    buildingsTextView = (TextView) this.findViewById(R.id.profileview_buildingstext);
    maxDayNumberView = (TextView) this.findViewById(R.id.profileview_maxdaynumber);
    maxDayTextView = (TextView) this.findViewById(R.id.profileview_maxdaytext);
    durationNumberView = (TextView) this.findViewById(R.id.profileview_durationnumber);
    durationTextView = (TextView) this.findViewById(R.id.profileview_durationtext);

    FrameLayout subViewContainer = (FrameLayout) this.findViewById(R.id.profileview_subviewroot);
    // Inflated with no parent, then added to the emptied container, so the container holds only
    // this settings view.
    ProfileSettingView settingView = (ProfileSettingView) layoutInflater
        .inflate(R.layout.layout_profilesettings, null);
    // After logout, the settings view runs the activity's back handling, just as the back button
    // does.
    settingView.setLogoutAction(new Action1<Void>() {
      @Override
      public void call(Void aVoid) {
        ((YFActivity) getYFContext()).onBackPressed();
      }
    });
    subViewContainer.removeAllViews();
    subViewContainer.addView(settingView);

    TouchFeedbackListener DEFAULT_SCALE_LISTENER = new TouchFeedbackListener();
    backButton.setOnTouchListener(DEFAULT_SCALE_LISTENER);
    avatarView.setOnTouchListener(DEFAULT_SCALE_LISTENER);

    // Set font
    TextStyler.applyFont(getYFContext(), titleView, null, Typeface.NORMAL, 20);
    TextStyler.applyFont(getYFContext(), usernameView, null, Typeface.NORMAL, 20);
    TextStyler.applyFont(getYFContext(), buildingsTextView, null, Typeface.NORMAL, 10);
    TextStyler.applyFont(getYFContext(), maxDayTextView, null, Typeface.NORMAL, 10);
    TextStyler.applyFont(getYFContext(), durationTextView, null, Typeface.NORMAL, 10);

    TextStyler.applyFont(getYFContext(), buildingsNumberView, null, Typeface.NORMAL, 24);
    TextStyler.applyFont(getYFContext(), maxDayNumberView, null, Typeface.NORMAL, 24);
    TextStyler.applyFont(getYFContext(), durationNumberView, null, Typeface.NORMAL, 24);

    String localAvatar = dataManager.getAvatar();
    // Both null and empty stored avatars are skipped, leaving avatarView as it was inflated.
    if (localAvatar != null) {
      if (!localAvatar.equalsIgnoreCase("")) {
        setupAvatar(localAvatar);
      }
    }

    usernameView.setText(dataManager.getUserName());
    // The statistics are set only here, once per inflation; nothing else in this view refreshes
    // them.
    buildingsNumberView.setText(String.valueOf(Building.getTotalCount()));
    maxDayNumberView.setText(String.valueOf(dataManager.getMaxContinuousBuiltDays()));
    // One decimal place in the device locale, so 12.345 shows as 12.3, or as 12,3 where a comma is
    // the decimal separator.
    durationNumberView.setText(String.format(Locale.getDefault(), "%.1f", Building.getTotalDuration()));
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    // Click subscriptions are made on each attach and put in subscriptions, so
    // onDetachedFromWindow can end them.
    subscriptions.add(
        RxView.clicks(backButton).subscribe(new Action1<Void>() {
          @Override
          public void call(Void aVoid) {
            ((YFActivity) getYFContext()).onBackPressed();
          }
        })
    );

    subscriptions.add(
        RxView.clicks(avatarView).subscribe(new Action1<Void>() {
          @Override
          public void call(Void aVoid) {
            chooseAvatar();
          }
        })
    );

    // Paired with removeListener in onDetachedFromWindow, so the theme listener is only registered
    // while attached.
    ThemeManager.addListener(this);
  }

  private void setupAvatar(String url) {
    // The same path serves the stored avatar on inflation and the URL returned by an upload.
    Uri uri = Uri.parse(url);
    avatarView.setImageURI(uri);
  }

  public void chooseAvatar() {
    // showAvatarSourceDialog is called each time this callback runs; the Permission passed in is
    // not read.
    PermissionHelper.request((Activity) getYFContext(), new Action1<Permission>() {
          @Override
          public void call(Permission permission) {
            showAvatarSourceDialog();
          }
        }, PermissionType.avatar
    );
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    // Unsubscribe all
    for (Subscription subscription : subscriptions) {
      // Ending these stops click handling and any upload still in flight from calling back into a
      // detached view; the dialog is dismissed in case an upload was still showing it.
      subscription.unsubscribe();
    }
    progressDialog.dismiss();
    ThemeManager.removeListener(this);
  }

  private void showAvatarSourceDialog() {
    AlertDialog sourceDialog;

    ContextThemeWrapper ctw = new ContextThemeWrapper(getYFContext(),
        android.R.style.Theme_Light_NoTitleBar);
    // The order here is the index the click handler switches on: 0 is camera, 1 is photos.
    String[] choices = {getResources().getString(R.string.change_avatar_from_camera),
        getResources().getString(R.string.change_avatar_from_photos)
    };

    ArrayAdapter<String> ad = new ArrayAdapter<>(
        ctw, android.R.layout.simple_list_item_1, choices);

    AlertDialog.Builder builder = new AlertDialog.Builder(getYFContext(),
        AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

    // -1 means no item starts selected. The dialog is dismissed before acting on the choice.
    builder.setSingleChoiceItems(ad, -1, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            switch (which) {
              case 0: {
                // The camera starts only when external storage is mounted; otherwise picking it
                // just closes the dialog.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                  captureImageFromCamera();
                }
                break;
              }
              case 1: {
                pickImageFromGallery();
                break;
              }
            }
          }
        }

    );

    builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });

    sourceDialog = builder.create();
    sourceDialog.show();
  }

  protected void pickImageFromGallery() {
    try {
      // Request code 2001 is handled in onActivityResult. With no app to handle the intent,
      // the exception is swallowed and nothing changes.
      Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
      intent.setType("image/*");
      ((YFActivity) getYFContext()).startActivityForResult(intent, 2001);
    } catch (ActivityNotFoundException anfe) {

    }
  }

  protected void captureImageFromCamera() {
    try {
      // An empty image entry is inserted in the media store first, so the camera app has a URI to
      // write into. The grant flags let it read and write that URI.
      ContentValues values = new ContentValues(1);
      values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");

      pendingPhotoUri = getYFContext().getContentResolver()
          .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
          | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

      // If the insert returned null, the intent goes out without EXTRA_OUTPUT, and pendingPhotoUri
      // stays null for request 2000.
      if (pendingPhotoUri != null) {
        intent.putExtra(MediaStore.EXTRA_OUTPUT, pendingPhotoUri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
      }

      ((YFActivity) getYFContext())
          .startActivityForResult(intent, 2000);
    } catch (ActivityNotFoundException anfe) {

    }
  }

  private String getPhotoFileName() {
    Date date = new Date(System.currentTimeMillis());
    SimpleDateFormat dateFormat = new SimpleDateFormat(
        "'IMG'_yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    return dateFormat.format(date) + ".jpg";
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Every non-OK result is ignored, including a cancelled camera, gallery or crop, so the avatar
    // stays unchanged.
    if (resultCode != Activity.RESULT_OK) return;
    switch (requestCode) {
      // Photo taken with the camera
      case 2000: {
        // Both sources crop into the same cache file, avatar.jpeg, which each new crop overwrites.
        // The output is square and at most 200 by 200 pixels, with a circular dimmed layer over
        // the crop frame.
        Uri destinationUri = Uri.fromFile(new File(getYFContext().getCacheDir(), "avatar.jpeg"));
        UCrop.Options options = new UCrop.Options();
        options.setCircleDimmedLayer(true);
        options.setAllowedGestures(
            UCropActivity.ALL, UCropActivity.ALL, UCropActivity.ALL);
        UCrop.of(pendingPhotoUri, destinationUri)
            .withAspectRatio(1, 1)
            .withMaxResultSize(200, 200)
            .withOptions(options)
            .start(((YFActivity) getYFContext()));
        break;
      }
      // Image picked from the gallery
      case 2001: {
        try {
          Uri destinationUri = Uri.fromFile(new File(getYFContext().getCacheDir(), "avatar.jpeg"));
          UCrop.Options options = new UCrop.Options();
          options.setCircleDimmedLayer(true);
          options.setAllowedGestures(
              UCropActivity.ALL, UCropActivity.ALL, UCropActivity.ALL);
          // The picked image's URI comes from the result intent. Any exception here, such as from
          // a null data intent, is printed and the flow stops with no crop.
          UCrop.of(data.getData(), destinationUri)
              .withAspectRatio(1, 1)
              .withMaxResultSize(200, 200)
              .withOptions(options)
              .start(((YFActivity) getYFContext()));
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
      }
      case UCrop.REQUEST_CROP: {
        // Update avatar immediately to server
        final Uri resultUri = UCrop.getOutput(data);
        // The cropped file is sent as the multipart field user[avatar] with type image/jpeg, under
        // its own file name.
        File avatarFile = new File(resultUri.getPath());
        RequestBody requestFile = RequestBody
            .create(MediaType.parse("image/jpeg"), avatarFile);

        MultipartBody.Part body = MultipartBody.Part
            .createFormData("user[avatar]", avatarFile.getName(), requestFile);

        // The dialog stays up until the upload yields either a response or an error.
        progressDialog.show();

        // The upload subscription joins the same set as the click subscriptions, so detaching from
        // the window cancels it.
        subscriptions.add(SleepApiService.uploadAvatar(dataManager.getUserId(), body)
            // Intercept all valid avatar path
            .map(new Func1<Response<AvatarResponse>, Response<AvatarResponse>>() {
              @Override
              public Response<AvatarResponse> call(Response<AvatarResponse> response) {
                // Validate the response
                if (response.isSuccessful()) {
                  AvatarResponse avatarResponse = response.body();
                  if (avatarResponse != null) {
                    String avatarUrl = avatarResponse.getAvatarUrl();
                    if (avatarUrl != null && !avatarUrl.equals("")) {
                      // Save the avatar path to core data.
                      dataManager.setAvatar(avatarUrl);
                    }
                  }
                }
                return response;
              }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<Response<AvatarResponse>>() {
              @Override
              public void onNext(Response<AvatarResponse> o) {
                handleResponse(o);
              }

              public void handleResponse(Response<AvatarResponse> response) {
                // The loading dialog is dismissed on every response. The subscription is ended
                // only on a successful response.
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                  // Unsubscribe
                  unsubscribe();
                  // Setup local avatar path
                  AvatarResponse avatarResponse = response.body();
                  if (avatarResponse != null) {
                    String avatarUrl = avatarResponse.getAvatarUrl();
                    if (avatarUrl != null && !avatarUrl.equalsIgnoreCase("")) {
                      // Only a non-empty URL is shown; otherwise the previous avatar stays in
                      // place while the response still counts as handled.
                      setupAvatar(avatarUrl);
                    }
                  }
                }
              }

              @Override
              public void onError(Throwable e) {
                // On error the dialog closes and ErrorHandler receives the throwable; the stored
                // URL and the shown avatar are left as they were.
                progressDialog.dismiss();
                ErrorHandler.handle(getYFContext(), e);
              }

              @Override
              public void onCompleted() {

              }
            }));
        break;
      }
    }
  }

  @Override
  public Action1<ThemeColors> getThemeListener() {
    // Returns the same listener instance every time, which ThemeManager gets through this
    // interface method.
    return themeListener;
  }

}
