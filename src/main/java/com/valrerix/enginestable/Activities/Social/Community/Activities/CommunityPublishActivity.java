/*
 * Screen where a signed-in user writes a community post, picks its type and attaches up to eight
 * gallery images, then queues the post for upload. createView finds the views, then either wires
 * them in workViews or, when no Firebase UID is stored, opens the account-sync screen and closes
 * itself. Picked images go through onActivityResult into addMedia, which fills both the preview
 * strip and mediaList. On send, verify checks the text, type and media, and the post built from
 * them is handed to CommunityCore, which keeps uploading after this screen exits.
 */
package com.valrerix.enginestable.Activities.Social.Community.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.valrerix.enginestable.Activities.Social.Community.Core.CommunityCore;
import com.valrerix.enginestable.Activities.Social.Community.Core.PendingMediaUpload;
import com.valrerix.enginestable.Activities.Social.Community.Core.PostUpload;
import com.valrerix.enginestable.Activities.Social.User.UserFirebaseAuthSyncActivity;
import com.valrerix.enginestable.Activities.UtilsClasses.SocialActivity;
import com.valrerix.enginestable.Core.Core;
import com.valrerix.enginestable.Engines.Utils.Mathematicals.Mathf;
import com.valrerix.enginestable.R;
import com.valrerix.enginestable.Utils.MultiLingualString.MLString;

import java.util.LinkedList;
import java.util.List;

public class CommunityPublishActivity extends SocialActivity {

    /**
     * Request code that ties the gallery result in onActivityResult back to openGalleryPicking.
     */
    private static final int GALLERY_PICK = 9999;
    /**
     * Upper bound on attached images; addMedia hides the add button once mediaList reaches it.
     */
    private static final int MAX_MEDIA = 8;

    private TextInputEditText textEdit;
    private TextInputEditText textEditPT;
    private TextView username, send, mediaTittle;
    private RadioButton frb, ahrb,brrb , officialradiobutton;
    private View addMedia, mediaContentBases;
    private LinearLayout mediaContent, ptLayout;

    /**
     * Pending images in the order they were picked; passed to PostUpload on send, and kept in step
     * with the preview views when an image is long-pressed away.
     */
    private List<PendingMediaUpload> mediaList;

    /**
     * Passes the layout and the exit message to the superclass; the exit popup flag starts off and
     * is only turned on once the user clicks the text field.
     */
    public CommunityPublishActivity(){
        super(R.layout.activity_community_publish, "Without publishing!");
        restartWhenChangeOrientation = false;
        allowExitPopup = false;
    }

    @Override
    public void createView(View view, Bundle savedInstanceState) {
        super.createView(view, savedInstanceState);

        //Alter topbar tittle
        TextView tittle = ((TextView) view.findViewById(R.id.tittleTopbar2));
        overrideTopbarTittleTextView(tittle);

        //Alter topbar back
        View backImg = view.findViewById(R.id.backTopbar2);
        overrideTopbarBackbutton(backImg);

        //Set tittle
        MLString nameMLString = new MLString("Publish", "Publicar");
        setTittle(nameMLString.toString());

        //Change to normal
        setTopbarVisibility(false);

        //Create media list
        mediaList = new LinkedList<>();

        //Textedit
        textEdit = view.findViewById(R.id.textedit);
        textEditPT = view.findViewById(R.id.textedit_pt);

        //Username
        username = view.findViewById(R.id.username);

        //Send
        send = view.findViewById(R.id.send);

        //Add media
        addMedia = view.findViewById(R.id.addmedia);

        //Media content
        mediaContent = view.findViewById(R.id.mediaContent);

        mediaContentBases = view.findViewById(R.id.openpost2);

        mediaTittle = view.findViewById(R.id.medaTittle);

        frb = view.findViewById(R.id.feedrb);
        ahrb = view.findViewById(R.id.ahrb);
        brrb = view.findViewById(R.id.brrb);
        officialradiobutton = view.findViewById(R.id.officialradiobutton);

        ptLayout = view.findViewById(R.id.pt_layout);

        // Posting needs a Firebase UID; without one the user is sent to the sync screen and this
        // screen finishes before any listener is set.
        if (validateFirebaseUID()) {
            workViews();
        } else {
            Intent intent = new Intent(context, UserFirebaseAuthSyncActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            finish();
        }
    }

    /**
     * Returns false only when the stored UID is the empty string.
     */
    private boolean validateFirebaseUID() {
        if (Core.settingsController.userController.getFirebaseUID().equals("")) return false;
        return true;
    }

    /**
     * The official option is shown only to users whose admin string contains Official or Dev; for
     * everyone else it stays hidden, so getType cannot return Official for them.
     */
    private void workViews() {
        if(Core.settingsController.userController.getAdm().contains("Official")
            || Core.settingsController.userController.getAdm().contains("Dev")) {
            officialradiobutton.setVisibility(View.VISIBLE);
            ptLayout.setVisibility(View.GONE);



                // The Portuguese text field is visible only while the official button is checked.
                officialradiobutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked){
                            ptLayout.setVisibility(View.VISIBLE);
                        }else {
                            ptLayout.setVisibility(View.GONE);

                        }
                    }
                });

        }else{
            officialradiobutton.setVisibility(View.GONE);
            ptLayout.setVisibility(View.GONE);
        }

        //Textedit
        textEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                allowExitPopup = true;
            }
        });

        //Username
        username.setText(Core.settingsController.userController.getUsername());

        //Send
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens if verify fails; otherwise the post is queued with CommunityCore
                // and the screen exits at once, so the upload carries on without this screen.
                if(verify()) {
                    PostUpload postUpload = new PostUpload(getText(), mediaList, getType());

                    // Official posts also carry the main text as text_gl and the Portuguese field
                    // as text_pt, which CommunityCore sends in place of the filtered text.
                    if(getType() == PostUpload.Type.Official){
                        postUpload.setText_gl(getText());
                        postUpload.setText_pt(getTextPt());
                    }


                    CommunityCore.addPostUpload(postUpload, context);
                    exit();
                }
            }
        });

        //Add media
        addMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGalleryPicking();
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure with a toast: empty text, no type chosen,
     * then a Feed post with no image. A null editable fails without any toast.
     */
    private boolean verify() {
        if(textEdit.getText() == null) return false;

        if(getText().isEmpty()) {
            Toast.makeText(context, "Please write something", Toast.LENGTH_SHORT).show();
            return false;
        }
        if(getType() == PostUpload.Type.Unsselected) {
            Toast.makeText(context, "Please select the publication type", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(getType() == PostUpload.Type.Feed && mediaList.size() == 0){
            Toast.makeText(context, "Feed needs at least 1 media image", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Returns the field's text, or an empty string when the editable is null, so callers never get
     * null.
     */
    private String getText() {
        if(textEdit.getText() == null) return "";

        String text = textEdit.getText().toString();

        if(text == null || text.isEmpty()) return "";

        return text;
    }

    private String getTextPt() {
        if(textEditPT.getText() == null) return "";

        String text = textEditPT.getText().toString();

        if(text == null || text.isEmpty()) return "";

        return text;
    }


    /**
     * Returns the first checked button in the order feed, ask help, bug report, official, or
     * Unsselected when none is checked.
     */
    private PostUpload.Type getType() {
        if(frb.isChecked()) return PostUpload.Type.Feed;
        if(ahrb.isChecked()) return PostUpload.Type.Akshelp;
        if(brrb.isChecked()) return PostUpload.Type.Bugreport;
        if(officialradiobutton.isChecked()) return PostUpload.Type.Official;

        return PostUpload.Type.Unsselected;
}

    /**
     * Adds a preview image and its PendingMediaUpload only while fewer than MAX_MEDIA are
     * attached; otherwise it just hides the add button.
     */
    private void addMedia(Uri path) {
        if(mediaList.size() < MAX_MEDIA) {
            LinearLayout.LayoutParams lp = ((LinearLayout.LayoutParams) mediaContentBases.getLayoutParams());
            final int marginMedia = Mathf.dpToPx(8, context);
            // Each preview takes the height of the base view and a width matched to that height at
            // 16:9, with an 8 dp spacer placed before it.
            final int newMediaSizeW = (int) Mathf.matchAspectRatio(16f, 9f, lp.height);
            final int newMediaSizeH = lp.height;

            final View space = addSpace(marginMedia, newMediaSizeH);
            final ImageView image = new ImageView(context);
            image.setImageURI(path);
            mediaContent.addView(image);

            final PendingMediaUpload pendingMediaUpload = new PendingMediaUpload(path);
            mediaList.add(pendingMediaUpload);

            // A long press undoes this addition: the image and its spacer leave the strip, the
            // entry leaves mediaList and the add button returns.
            image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    mediaContent.removeView(image);
                    mediaContent.removeView(space);
                    mediaList.remove(pendingMediaUpload);
                    enableMediaUpload();
                    image.setOnClickListener(null);
                    Toast.makeText(context, "Media removed.", Toast.LENGTH_SHORT).show();
                    return true;
                }
            });

            // The image was added to mediaContent before its layout params are read, because the
            // LinearLayout supplies them on adding; reading them earlier would give null.
            final LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) image.getLayoutParams();
            lp2.width = newMediaSizeW;
            lp2.height = newMediaSizeH;
            image.setLayoutParams(lp2);

            // Reaching the cap right after adding, for example with the eighth image, hides the
            // add button and shows Media 8/8.
            if(mediaList.size() >= MAX_MEDIA) {
                disableMediaUpload();
            }
        } else {
            disableMediaUpload();
        }
    }

    /**
     * Appends a fixed-size blank view to mediaContent and returns it so the caller can later
     * remove it together with its image.
     */
    private View addSpace(int sizeW, int sizeH) {
        Space space = new Space(context);
        mediaContent.addView(space);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) space.getLayoutParams();
        lp.width = sizeW;
        lp.height = sizeH;
        space.setLayoutParams(lp);

        return space;
    }

    /**
     * Hides the add button and shows the full count in the accent colour.
     */
    private void disableMediaUpload() {
        addMedia.setVisibility(View.GONE);
        mediaTittle.setText("Media " + MAX_MEDIA + "/" + MAX_MEDIA);
        mediaTittle.setTextColor(context.getResources().getColor(R.color.colorAccent));
    }
    /**
     * Restores the add button and the plain Media title; used after a long-press removal.
     */
    private void enableMediaUpload() {
        addMedia.setVisibility(View.VISIBLE);
        mediaTittle.setText("Media");
        mediaTittle.setTextColor(context.getResources().getColor(R.color.interface_text_color));
    }

    /**
     * Starts the system picker for images in external storage; if starting it throws, an error
     * popup is shown when one exists.
     */
    private void openGalleryPicking() {
        try {
            Intent i = new Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, GALLERY_PICK);
        } catch (Exception e) {
            if(popupDialog != null) popupDialog.showError("Ops!", "Something went wrong!", "Ok");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful pick for GALLERY_PICK is handled; cancelled picks and other requests
        // are ignored.
        if (requestCode == GALLERY_PICK && resultCode == RESULT_OK) {
            final Uri dataV = data.getData();

            //Grant uri permission
            grantUriPermission("com.valrerix.enginestable", dataV, Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The read grant is given to this app's own package before the URI is stored for the
            // later upload.
            addMedia(dataV);
        }
    }
}
