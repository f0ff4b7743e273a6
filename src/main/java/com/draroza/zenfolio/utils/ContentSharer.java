package com.draroza.zenfolio.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.draroza.zenfolio.core.R;
import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.model.dto.PhotoSetType;

import java.util.ArrayList;

public class ContentSharer {

    /**
     * Returns null when element is null or its object type is neither Group nor PhotoSet, so
     * callers must check before starting it. getObjectType() must not return null.
     */
    public static Intent getSharingIntent(GroupElement element, Context context) {
        Intent sharingIntent = null;

        if (element != null) {
            // A Group subject takes the title, and its body takes the title followed by the
            // formatted links.
            if (element.getObjectType().equals(Group.NAME)) {
                String streamLinks = FormatUtils.formatLinks(element);

                String subject = String.format(context.getResources().getString(R.string.share_group_text_email_subject), element.getTitle());

                String content = String.format(context.getResources().getString(R.string.share_group_text_email_body), element.getTitle(), streamLinks);

                String chooserTitle = context.getResources().getString(R.string.share_through_label);
                sharingIntent = getSharingIntent(content, subject, chooserTitle, context);
            } else if (element.getObjectType().equals(PhotoSet.NAME)) {
                // The cast assumes that an element of type PhotoSet.NAME is a PhotoSet instance;
                // otherwise a ClassCastException is thrown.
                PhotoSet photoSet = ((PhotoSet) element);

                String streamLinks = FormatUtils.formatLinks(element);

                String subjectText = context.getResources().getString(R.string.share_gallery_text_email_subject);
                String typeName;
                // Set the correct type of the photoset (Gallery or MenuCollection).
                if (photoSet.getType() == PhotoSetType.Gallery) {
                    typeName = "gallery";
                } else {
                    typeName = "menu_collection";
                }
                // Any type other than Gallery, null included, is named menu_collection. The
                // subject takes the title and then the type name, and the body adds the links
                // last.
                String subject = String.format(subjectText, element.getTitle(), typeName);

                String content = String.format(context.getResources().getString(R.string.share_gallery_text_email_body), element.getTitle(), typeName, streamLinks);

                String chooserTitle = context.getResources().getString(R.string.share_through_label);
                sharingIntent = getSharingIntent(content, subject, chooserTitle, context);
            }
        }

        return sharingIntent;
    }

    /**
     * Builds the same texts as the element overload of getSharingIntent but opens the chooser at
     * once. It does nothing for null or for other object types.
     */
    public static void shareGroupElement(GroupElement element, Context context) {
        if (element != null) {
            if (element.getObjectType().equals(Group.NAME)) {
                String streamLinks = FormatUtils.formatLinks(element);

                String subject = String.format(context.getResources().getString(R.string.share_group_text_email_subject), element.getTitle());

                String content = String.format(context.getResources().getString(R.string.share_group_text_email_body), element.getTitle(), streamLinks);

                String chooserTitle = context.getResources().getString(R.string.share_through_label);
                shareContent(content, subject, chooserTitle, context);
            } else if (element.getObjectType().equals(PhotoSet.NAME)) {
                PhotoSet photoSet = ((PhotoSet) element);

                String streamLinks = FormatUtils.formatLinks(element);

                String subjectText = context.getResources().getString(R.string.share_gallery_text_email_subject);
                String typeName;
                // Set the correct type of the photoset (Gallery or MenuCollection).
                if (photoSet.getType() == PhotoSetType.Gallery) {
                    typeName = "gallery";
                } else {
                    typeName = "menu_collection";
                }
                String subject = String.format(subjectText, element.getTitle(), typeName);

                String content = String.format(context.getResources().getString(R.string.share_gallery_text_email_body), element.getTitle(), typeName, streamLinks);

                String chooserTitle = context.getResources().getString(R.string.share_through_label);
                shareContent(content, subject, chooserTitle, context);
            }
        }
    }

    /**
     * Both photo and photoSet must be non-null, because neither is checked here.
     */
    public static Intent getSharingIntent(Photo photo, PhotoSet photoSet, Context context) {
        String url = photo.getPageUrl();
        String subjectText = context.getResources().getString(R.string.share_photo_text_email_subject);
        String typeName;
        // Set the correct type of the photo set (Gallery or a Collection).
        if (photoSet.getType() == PhotoSetType.Gallery) {
            typeName = "gallery";
        } else {
            typeName = "menu_collection";
        }
        // The photo subject template is formatted without arguments.
        String subject = String.format(subjectText);
        String content;
        
        // If the photo has title.
        if (photo.getTitle() != null) {
            // A titled photo uses four arguments: photo title, set title, type name and page URL.
            // An untitled photo drops the photo title.
            content = String.format(context.getResources().getString(R.string.share_photo_text_email_body), photo.getTitle(), photoSet.getTitle(), typeName, url);
        } else {
            content = String.format(context.getResources().getString(R.string.share_photo_text_no_photo_title_email_body), photoSet.getTitle(), typeName, url);
        }

        String chooserTitle = context.getResources().getString(R.string.share_through_label);
        return getSharingIntent(content, subject, chooserTitle, context);
    }

    /**
     * Only a null photo is skipped; photoSet is still dereferenced.
     */
    public static void sharePhoto(Photo photo, PhotoSet photoSet, Context context) {
        if (photo != null) {
            String url = photo.getPageUrl();
            String subjectText = context.getResources().getString(R.string.share_photo_text_email_subject);
            String typeName;
            // Set the correct type of the photo set (Gallery or a Collection).
            if (photoSet.getType() == PhotoSetType.Gallery) {
                typeName = "gallery";
            } else {
                typeName = "menu_collection";
            }
            String subject = String.format(subjectText);
            String content;
            // If the photo has title.
            if (photo.getTitle() != null) {
                content = String.format(context.getResources().getString(R.string.share_photo_text_email_body), photo.getTitle(), photoSet.getTitle(), typeName, url);
            } else {
                content = String.format(context.getResources().getString(R.string.share_photo_text_no_photo_title_email_body), photoSet.getTitle(), typeName, url);
            }

            String chooserTitle = context.getResources().getString(R.string.share_through_label);
            shareContent(content, subject, chooserTitle, context);
        }
    }

    /**
     * Creates a sharing intent in order to share text.
     *
     * @param body    The body of the intent.
     * @param subject The subject of the intent.
     * @param title   The title of the App Chooser.
     */
    public static Intent getSharingIntent(String body, String subject,
                                          String title, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // A plain-text ACTION_SEND that carries only the subject and body; no chooser is applied
        // here.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);

        return intent;
    }

    /**
     * Shares some textual content trough the standard android
     * app chooser.
     *
     * @param body    The body of the intent.
     * @param subject The subject of the intent.
     * @param title   The title of the App Chooser.
     */
    public static void shareContent(String body, String subject,
                                    String title, Context context) {
        // Wraps the intent in a chooser headed by title, so the user picks the app each time.
        context.startActivity(Intent.createChooser(getSharingIntent(body, subject, title, context), title));
    }

    /**
     * Sends an email message with or without attachments.
     *
     * @param context     The context.
     * @param mailTo      The email address.
     * @param emailTitle  The title of the email.
     * @param emailText   The body of the email.
     * @param attachments The list of attachments.
     */
    public static void sendEmail(Context context, String mailTo, String emailTitle, String emailText, String[] attachments) {
        Intent mailIntent = new Intent(android.content.Intent.ACTION_SEND);
        mailIntent.setType("plain/text");
        // EXTRA_EMAIL takes an array of addresses, so the single address is wrapped in one.
        mailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mailTo});
        mailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailTitle);
        mailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailText);
        if (attachments != null) {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            for (String attach : attachments) {
                // Each attachment string is parsed as a URI. A null array adds no stream.
                Uri uri = Uri.parse(attach);
                mailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                uris.add(uri);
            }
            // ACTION_SEND carries one stream, so two or more go as a list with ACTION_SEND_MULTIPLE.
            if (uris.size() > 1) {
                mailIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                mailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            }
        }
        // The chooser header here is fixed text, not a string resource.
        context.startActivity(Intent.createChooser(mailIntent, "Send mail..."));

    }
}
