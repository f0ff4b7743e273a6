/*
 * Turns groups, photo sets and photos into share text by filling resource string templates with
 * titles, a type label and page links, then either returns the intent or opens a chooser with it.
 * The text overloads end in getSharingIntent(String, String, String, Context), and the share
 * methods end in shareContent. The overloads that take a cached photo Uri attach the file with the
 * photo's MIME type instead. Group and photo-set text is built the same way in getSharingIntent
 * and shareGroupElement, so a template change needs both places. Several getSharingIntent
 * overloads return null for types they do not handle, so callers must check the result.
 */
package com.draroza.zenfolio.moments.app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.draroza.zenfolio.model.dto.FavoritesSet;
import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.model.dto.PhotoSetType;
import com.draroza.zenfolio.model.dto.ZenfolioObject;
import com.draroza.zenfolio.moments.app.R;
import com.draroza.zenfolio.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds ACTION_SEND intents for sharing groups, photo sets and photos (ACTION_SEND_MULTIPLE for a
 * mail with several files). The share methods also open a chooser, while the getSharingIntent
 * methods only return the intent.
 */
public class ContentSharer {

	/**
	 * Only GroupElement content is handled, through the GroupElement overload; null or any other
	 * object returns null.
	 */
	public static Intent getSharingIntent(ZenfolioObject content, Context context) {
		Intent result = null;
		if (content != null) {
			if (content instanceof GroupElement) {
				result = getSharingIntent((GroupElement) content, context);
			}
		}
		return result;
	}

	/**
	 * The subject is the photo title and the body is its original URL. No chooser is opened, so
	 * the caller starts the intent.
	 */
	public static Intent getSharingIntent(Photo photo, Context context) {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		
		String shareSubject = photo.getTitle();
		String shareBody = photo.getOriginalUrl();
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubject);
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

		return sharingIntent;
	}

	public static Intent getSharingIntent(GroupElement groupElement, Context context) {
		Intent result = null;
		if (groupElement != null) {
			String objectType = groupElement.getObjectType();
			// getObjectType must not return null. Types other than Group.NAME and PhotoSet.NAME
			// fall through and return null.
			if (objectType.equals(Group.NAME)) {
				
				String formatedLinks = FormatUtils.formatLinks(groupElement);
				
				// The subject template takes the title, and the body template takes the title and
				// then the joined links, so the argument order must match the template
				// placeholders.
				String shareSubject = String.format(context.getResources().getString(R.string.share_group_text_email_subject), groupElement.getTitle());
				String shareBody = String.format(context.getResources().getString(R.string.share_group_text_email_body),
						groupElement.getTitle(), formatedLinks);
				
				result = getSharingIntent(shareBody, shareSubject, context.getResources().getString(R.string.share_through_label), context);
				
				
			} else if (objectType.equals(PhotoSet.NAME)) {
				
				// The cast relies on an element typed PhotoSet.NAME being a PhotoSet object;
				// otherwise it throws ClassCastException.
				PhotoSet photoSet = (PhotoSet) groupElement;
				
				String formatedLinks = FormatUtils.formatLinks(groupElement);
				
				// Gallery gives "gallery", and every other type, including null, gives
				// "collection".
				String type = photoSet.getType() == PhotoSetType.Gallery ? "gallery" : "collection";
				String shareSubject = String.format(context.getResources()
					.getString(R.string.share_gallery_text_email_subject), groupElement.getTitle(), type);
				String shareBody = String.format(context.getResources().getString(R.string.share_gallery_text_email_body),
						groupElement.getTitle(), type, formatedLinks);
				
				result = getSharingIntent(shareBody, shareSubject, context.getResources().getString(R.string.share_through_label), context);
				
			}
		}
		return result;
	}

	/**
	 * Builds the same text as the GroupElement overload of getSharingIntent but sends it straight
	 * to a chooser; null elements and unmatched types do nothing.
	 */
	public static void shareGroupElement(GroupElement groupElement, Context context) {
		if (groupElement != null) {
			String objectType = groupElement.getObjectType();
			if (objectType.equals(Group.NAME)) {
				
				String formatedLinks = FormatUtils.formatLinks(groupElement);
				
				String shareSubject = String.format(context.getResources().getString(R.string.share_group_text_email_subject), groupElement.getTitle());
				String shareBody = String.format(context.getResources().getString(R.string.share_group_text_email_body),
						groupElement.getTitle(), formatedLinks);
				
				shareContent(shareBody, shareSubject, context.getResources().getString(R.string.share_through_label), context);
				
				
			} else if (objectType.equals(PhotoSet.NAME)) {
				
				PhotoSet photoSet = (PhotoSet) groupElement;
				
				String formatedLinks = FormatUtils.formatLinks(groupElement);
				
				String type = photoSet.getType() == PhotoSetType.Gallery ? "gallery" : "collection";
				String shareSubject = String.format(context.getResources()
					.getString(R.string.share_gallery_text_email_subject), groupElement.getTitle(), type);
				String shareBody = String.format(context.getResources().getString(R.string.share_gallery_text_email_body),
						groupElement.getTitle(), type, formatedLinks);
				
				shareContent(shareBody, shareSubject, context.getResources().getString(R.string.share_through_label), context);
				
			}
		}
	}
	
	/**
	 * Shares the cached file itself through EXTRA_STREAM, typed by the photo's MIME type. The text
	 * is the title, or the file name when the title is null.
	 */
	public static Intent getSharingIntent(Photo photo, PhotoSet photoSet, Uri cachedPhotoUri, Context context) {
		
		Intent sharingIntent = new Intent();
		
		sharingIntent.setAction(Intent.ACTION_SEND);
		sharingIntent.putExtra(Intent.EXTRA_STREAM, cachedPhotoUri);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, photo.getTitle() != null ? photo.getTitle() : photo.getFileName());
		sharingIntent.setType(photo.getMimeType());

		return sharingIntent;
	}	
	
	/**
	 * Builds the same intent as the overload that also takes a PhotoSet.
	 */
	public static Intent getSharingIntent(Photo photo, Uri cachedPhotoUri, Context context) {
		
		Intent sharingIntent = new Intent();
		
		sharingIntent.setAction(Intent.ACTION_SEND);
		sharingIntent.putExtra(Intent.EXTRA_STREAM, cachedPhotoUri);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, photo.getTitle() != null ? photo.getTitle() : photo.getFileName());
		sharingIntent.setType(photo.getMimeType());

		return sharingIntent;
	}	
	
	/**
	 * A PhotoSet gives the page-link text, a FavoritesSet gives the original-URL text, and
	 * anything else, including null, gives null.
	 */
	public static Intent getSharingIntent(Photo photo, ZenfolioObject zenfolioObject, Context context) {
		
		Intent result = null;
		if (zenfolioObject instanceof PhotoSet) {
			result = getSharingIntent(photo, (PhotoSet) zenfolioObject, context);
		} else if (zenfolioObject instanceof FavoritesSet) {
			result = getSharingIntent(photo, context);
		}

		return result;
	}	

	
	/**
	 * There are two body templates: with a title it gets the title, set title, type label and
	 * link; without one it gets the set title, type label and link.
	 */
	public static Intent getSharingIntent(Photo photo, PhotoSet photoSet, Context context) {
		
		String links = photo.getPageUrl();
		
		String type = photoSet.getType() == PhotoSetType.Gallery ? "gallery" : "collection";
		String shareSubject = String.format(context.getResources()
			.getString(R.string.share_photo_text_email_subject));
		String shareBody = photo.getTitle() != null ? 
				String.format(context.getResources().getString(R.string.share_photo_text_email_body), photo.getTitle(), photoSet.getTitle(), type, links)
				: String.format(context.getResources().getString(R.string.share_photo_text_no_photo_title_email_body),photoSet.getTitle(), type, links);
		
		return getSharingIntent(shareBody, shareSubject, context.getResources().getString(R.string.share_through_label), context);
	}
	
	public static Intent getSharingIntent(List<Photo> photos, PhotoSet photoSet, Context context) {
		
		String type = photoSet.getType() == PhotoSetType.Gallery ? "gallery" : "collection";
		String shareSubject = String.format(context.getResources()
			.getString(R.string.share_photos_text_email_subject));
		
		String shareBody = "";
		String links = "";
		// Each URL ends with a newline, so two photos give two lines and an empty list gives empty
		// links.
		for (Photo photo : photos) {
			links += photo.getPageUrl();
			links += "\n";
		}
		
		// shareBody starts empty, so this amounts to assigning the formatted text.
		shareBody += String.format(context.getResources().getString(R.string.share_photos_text_no_photo_title_email_body),photoSet.getTitle(), type, links);
		
		return getSharingIntent(shareBody, shareSubject, context.getResources().getString(R.string.share_through_label), context);
	}	
	
	
	/**
	 * A null photo does nothing. photoSet must be non-null, because its type and title are read.
	 */
	public static void sharePhoto(Photo photo, PhotoSet photoSet, Context context) {
		if (photo != null) {
			String links = photo.getPageUrl();
			
			String type = photoSet.getType() == PhotoSetType.Gallery ? "gallery" : "collection";
			String shareSubject = String.format(context.getResources()
				.getString(R.string.share_photo_text_email_subject));
			String shareBody = photo.getTitle() != null ? 
					String.format(context.getResources().getString(R.string.share_photo_text_email_body), photo.getTitle(), photoSet.getTitle(), type, links)
					: String.format(context.getResources().getString(R.string.share_photo_text_no_photo_title_email_body),photoSet.getTitle(), type, links);
			
			shareContent(shareBody, shareSubject, context.getResources().getString(R.string.share_through_label), context);
			
		}
	}
	
	/**
	 * The text overloads end here: subject and body go in as plain-text extras with no chooser, so
	 * the caller starts the intent.
	 */
	public static Intent getSharingIntent(String shareBody, String shareSubject, String sharerMessage, Context context) {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

		return sharingIntent;
	}	
	
	public static void shareContent(String shareBody, String shareSubject, String sharerMessage, Context context) {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");

		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubject);
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

		// The third argument becomes the chooser title; every caller here passes the
		// share_through_label string.
		context.startActivity(Intent.createChooser(sharingIntent, sharerMessage));
	}	
	
	/**
	 * Each entry of filePaths is parsed as a URI. A null array sends the mail with no attachment;
	 * two or more files go as one list, which only ACTION_SEND_MULTIPLE carries.
	 */
	public static void sendEmail(Context context, String email, String subject, String name, String[] filePaths) {
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("plain/text");
		shareIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
		new String[] { email });
		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, name);
		
		// For example, one path stays ACTION_SEND with a single Uri extra, three paths switch to
		// ACTION_SEND_MULTIPLE with a three-Uri list, and an empty array adds no attachment.
		if (filePaths != null && filePaths.length > 1) {
			ArrayList<Uri> uris = new ArrayList<Uri>();
			for (String path : filePaths)
				uris.add(Uri.parse(path));
			shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
			shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		} else if (filePaths != null)
			for (String path : filePaths)
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
		
		
		// The chooser title here is a fixed literal, not a string resource.
		context.startActivity(Intent.createChooser(shareIntent, "Send mail..."));
	}
	
}
