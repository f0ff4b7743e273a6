/*
 * Static helpers turn model values into display text and pack arrays, EXIF tags and access masks
 * into comma-joined strings and back again. Each serialize method has a deserialize counterpart
 * that splits on the same comma, so the separator and the escaping must stay matched on both
 * sides. Display helpers return fixed English text or Android string resources, and several return
 * null or "None" when given null or empty input. The class keeps no state besides constants and
 * one shared date formatter.
 */
package com.draroza.zenfolio.utils;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.draroza.zenfolio.core.ImageHelper;
import com.draroza.zenfolio.core.R;
import com.draroza.zenfolio.core.ThumbnailType;
import com.draroza.zenfolio.model.dto.AccessMask;
import com.draroza.zenfolio.model.dto.AccessType;
import com.draroza.zenfolio.model.dto.Address;
import com.draroza.zenfolio.model.dto.Category;
import com.draroza.zenfolio.model.dto.ExifTag;
import com.draroza.zenfolio.model.dto.FavoritesSet;
import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.GroupShiftOrder;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.model.dto.PhotoSetType;
import com.draroza.zenfolio.model.dto.ShiftOrder;
import com.draroza.zenfolio.model.dto.ZenfolioObject;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class FormatUtils {
	
	private static final String TAG = FormatUtils.class.getName();

    /**
     * Public so callers can split keyword text produced by formatKeywords with the same character.
     */
    public static final String KEYWORDS_SEPARATOR = ",";
	/**
	 * Every serializer joins with this and every deserializer splits on it; String.split reads it
	 * as a regular expression, where a comma matches itself.
	 */
	private static final String COMMA_SEPARATOR = ",";
	
	/**
	 * Read once when the class loads; a raw offset leaves out daylight saving, so it does not
	 * follow later zone or season changes.
	 */
	private static final int GMT_OFFSET = TimeZone.getDefault().getRawOffset();
	
	/**
	 * Built with no pattern, so it uses the default pattern and locale in effect when the class
	 * loads.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat();
	
	/**
	 * Format date with difference to the current date.
	 * @param date
	 * @return
	 */
	public static CharSequence formatRelativeDate(Date date) {
		if (date != null){
			// A minimum resolution of 0 lets very recent times be phrased in seconds rather than
			// being rounded up to minutes.
			return DateUtils.getRelativeTimeSpanString(date.getTime(), new Date().getTime(), 0);
		}
		return null;
	}

	public static Object formatDateExact(Date date) {
	    return DATE_FORMAT.format(date);
	}
	
	
    public static CharSequence formatDate(Date date) {
        // The local zone's raw offset is added to the timestamp before it is compared with the
        // current time.
        return DateUtils.getRelativeTimeSpanString(date.getTime() + GMT_OFFSET);
    }

	/**
	 * Return [Count] + " Items" string
	 * @param itemCount number of items
	 * @return
	 */
	public static CharSequence formatItems(int itemCount) {
		// Only exactly 1 takes the singular, so 0 gives "0 Items" and 1 gives "1 Item".
		return (itemCount != 1 ? new StringBuilder().append(itemCount).append(" Items").toString() : new StringBuilder().append(itemCount).append(" Item").toString());
		
	}

	/**
	 * Returns formatted number of items
	 * @param itemCount
	 * @return
	 */
	public static String formatItemsString(int itemCount) {
	    String itemCountStr = Integer.toString(itemCount);
        // Same rule as formatItems but in lower case and typed as String: 3 gives "3 items".
        return (itemCountStr + (itemCount != 1 ? " items" : " item"));
        
    }
	
    /**
     * Builds "Name=value " pairs for the tags that ExifHelper knows, and returns null when the
     * array is null or no tag id is known.
     */
    public static String formatExifTags(ExifTag[] tags) {
        String returnValue = null;

        if (tags != null) {
            for (int i = 0; i < tags.length; i++) {
                // Tags whose id has no ExifHelper entry are skipped and add nothing.
                ExifHelper.ExifTagInfo tag = ExifHelper.getExifTag(tags[i].getId());
                if (tag != null) {
                    // Every pair ends with a space, so two known tags yield something like "A=1
                    // B=2 " with a trailing space.
                    returnValue = (returnValue != null ? returnValue : "") + tag.getDisplayName() + "=" + tags[i].getDisplayValue() + " ";
                }
            }
        }

        return returnValue;
    }
	/**
	 * Return [Count] + " Photographers" string
	 * @param photographersCount number of photographers
	 * @return
	 */
	public static CharSequence formatPhotographers(int photographersCount) {
		return (photographersCount != 1 ? new StringBuilder().append(photographersCount).append(" Photographers").toString() : new StringBuilder().append(photographersCount)
				.append(" Photographer").toString());
		
	}

	/**
	 * Serialize array of strings to String
	 * @param array
	 * @return
	 */
	public static String serializeStringArray(String[] array) {
		// A null array gives null, but an empty array gives "" (unlike the int and long versions);
		// null elements are written as "null" and commas inside elements are not escaped.
		String returnValue = null;

		if (array != null) {
			returnValue = new String();

			for (int i = 0; i < array.length; i++) {
				returnValue += array[i];
				if (i < array.length - 1) {
					returnValue += COMMA_SEPARATOR;
				}
			}
		}
		return returnValue;
	}

	/**
	 * Deserialize String to array of strings
	 * @param arrayString
	 * @return
	 */
	public static String[] deserializeStringArray(String arrayString) {
	    return deserializeStringArray(arrayString, COMMA_SEPARATOR);
	}
	
   /**
    * Null or empty input gives null; split drops trailing empty parts, so "a,,b," becomes ["a",
    * "", "b"].
    */
   public static String[] deserializeStringArray(String arrayString, String separator) {
        String[] returnValue = null;
        if (arrayString != null && arrayString.length() > 0) {
            String[] parts = arrayString.split(separator);
            if (parts != null) {
                returnValue = new String[parts.length];
                for (int i = 0; i < parts.length; i++) {
                    returnValue[i] = parts[i];
                }
            }

        }
        return returnValue;
    }
	
	
	/**
	 * Serialize int array to String
	 * @param array
	 * @return
	 */
	public static String serializeIntArray(int[] array) {
		String returnValue = null;

		// Both null and empty arrays give null, so an empty array cannot be told apart from a
		// missing one once serialized.
		if (array != null && array.length > 0) {
			returnValue = new String();

			for (int i = 0; i < array.length; i++) {
				returnValue += Integer.toString(array[i]);
				if (i < array.length - 1) {
					returnValue += COMMA_SEPARATOR;
				}
			}
		}
		return returnValue;
	}

	/**
	 * Serialize long array to String
	 * @param array
	 * @return
	 */
	public static String serializeLongArray(long[] array) {
		String returnValue = null;

		if (array != null && array.length > 0) {
			returnValue = new String();

			for (int i = 0; i < array.length; i++) {
				returnValue += Long.toString(array[i]);
				if (i < array.length - 1) {
					returnValue += COMMA_SEPARATOR;
				}
			}
		}
		return returnValue;
	}
	
	/**
	 * Deserialize String to int array
	 * @param arrayString
	 * @return
	 */
	public static int[] deserializeIntArray(String arrayString) {
		int[] returnValue = null;
		if (arrayString != null && arrayString.length() > 0) {
			String[] parts = arrayString.split(COMMA_SEPARATOR);
			if (parts != null) {
				returnValue = new int[parts.length];
				for (int i = 0; i < parts.length; i++) {
					// A part that is not a plain decimal int, including one with spaces around it,
					// throws NumberFormatException to the caller.
					returnValue[i] = Integer.parseInt(parts[i]);
				}
			}

		}
		return returnValue;
	}

	/**
	 * Deserialize String to long array
	 * @param arrayString
	 * @return
	 */
	public static long[] deserializeLongArray(String arrayString) {
		long[] returnValue = null;
		if (arrayString != null && arrayString.length() > 0) {
			String[] parts = arrayString.split(COMMA_SEPARATOR);
			if (parts != null) {
				returnValue = new long[parts.length];
				for (int i = 0; i < parts.length; i++) {
					// As with ints, a bad part throws NumberFormatException out of this method.
					returnValue[i] = Long.parseLong(parts[i]);
				}
			}

		}
		return returnValue;
	}

	/**
	 * Deserialize String to list of integers
	 * @param arrayString
	 * @return
	 */
	public static List<Integer> deserializeIntList(String arrayString) {
		List<Integer> returnValue = null;
		if (arrayString != null && arrayString.length() > 0) {
			String[] parts = arrayString.split(COMMA_SEPARATOR);
			if (parts != null) {
				returnValue = new ArrayList<Integer>();
				for (int i = 0; i < parts.length; i++) {
					// Parts are parsed in order, so the list keeps the order and any duplicates of
					// the string.
					returnValue.add(Integer.valueOf(Integer.parseInt(parts[i])));
				}
			}

		}
		return returnValue;
	}
	
	
	/**
	 * Serialize ExifTag array to String
	 * @param array
	 * @return
	 */
	public static String serializeExifTagArray(ExifTag[] array) {
		// Each tag becomes three fields, id, value and display value, written with String.valueOf
		// so null values become the text "null".
		String returnValue = null;

		if (array != null) {
			returnValue = new String();

			for (int i = 0; i < array.length; i++) {
				// "%" and the separator are escaped, so a value holding a comma stays one field.
				returnValue += array[i].getId() + COMMA_SEPARATOR + String.valueOf(array[i].getValue()).replace("%", "%25").replace(COMMA_SEPARATOR, "%2C")
						+ COMMA_SEPARATOR + String.valueOf(array[i].getDisplayValue()).replace("%", "%25").replace(COMMA_SEPARATOR, "%2C");
				// Tags are separated by the same comma as their fields, so the result is one flat
				// list read back three fields at a time.
				if (i < array.length - 1) {
					returnValue += COMMA_SEPARATOR;
				}
			}
		}
		return returnValue;
	}

	/**
	 * Deserialize ExifTag array 
	 * @param arrayString
	 * @return
	 */
	public static ExifTag[] deserializeExifTagArray(String arrayString) {
		ExifTag[] returnValue = null;
		try {
			if (arrayString != null && arrayString.length() > 0) {
			    arrayString.split("(\\d+,(.+?),(.+?))+");
				// A limit of -1 keeps trailing empty fields, so a last tag with an empty display
				// value still supplies its third field.
				String[] parts = arrayString.split(COMMA_SEPARATOR, -1);
				if (parts != null) {
					// Integer division drops a trailing incomplete group: 7 fields yield 2 tags
					// and the seventh field is ignored.
					returnValue = new ExifTag[parts.length/3];
					for (int i = 0; i < returnValue.length; i++) {
					    ExifTag tag = new ExifTag();
					    tag.setId(Integer.parseInt(parts[i*3 + 0]));
					    // Decoding undoes the escapes in the reverse order of encoding, "%2C"
					    // before "%25", so "%252C" comes back as the literal text "%2C".
					    tag.setValue(parts[i*3 + 1].replace("%2C", COMMA_SEPARATOR).replace("%25", "%"));
					    tag.setDisplayValue(parts[i*3 +2].replace("%2C", COMMA_SEPARATOR).replace("%25", "%"));
						returnValue[i] = tag;
					}
				}

			}
		} catch(Exception ex) {
			// Any parse failure, such as a non-numeric id, is logged here rather than thrown.
			Log.e(TAG, "[FormatUtils.deserializeExifTagArray] " + ex.getMessage());
			// A partly read array would hold null tags, so nothing is returned.
			returnValue = null;
		}
		return returnValue;
	}
	
	
	public static String formatAddress(Address selectedAddress) {
		String returnValue = null;
		
		if (selectedAddress != null) {
			// Nine fields are laid out on eight lines, with first and last name sharing one; null
			// fields print as "null".
			returnValue = String.format("%s\n%s %s\n%s\n%s\n%s\n%s\n%s\n%s", selectedAddress.getCompanyName(), selectedAddress.getFirstName(), selectedAddress.getLastName(), selectedAddress.getStreet(), selectedAddress.getCity(),
				selectedAddress.getCountry(), selectedAddress.getEmail(), selectedAddress.getPhone(), selectedAddress.getUrl());
		}
		
		return returnValue;
	}

	public static String getAccessTypeName(AccessType accessType) {
		String returnValue;
		
		// Labels are fixed English text rather than string resources; any constant without a case
		// maps to "None".
		switch (accessType) {
		case Private:
			returnValue = "Private";
			break;
		case Public:
			returnValue = "Public";
			break;
		case Password:
			returnValue = "Locked with password";
			break;
		case UserList:
			returnValue = "Allowed Zenfolio users only";
			break;
		default:
			returnValue = "None";
			break;
		}
		
		return returnValue;
	}

   
    /**
     * Joins category display names along the id path with " >> ", giving "None" when the path is
     * null or empty or the map is null.
     */
    public static String formatCategories(int[] categoryIdPath, Map<Integer, Category> map) {
        String returnValue = "None";
        if (categoryIdPath != null && categoryIdPath.length > 0 && map != null) {

            returnValue = new String();

            for (int i = 0; i < categoryIdPath.length; i++) {
                // Ids missing from the map are skipped, so a path whose ids are all missing yields
                // an empty string rather than "None".
                Category category = map.get(categoryIdPath[i]);
                if (category != null) {
                    if (i == 0) {
                        returnValue += category.getDisplayName();
                    } else {
                        returnValue += " >> " + category.getDisplayName();
                    }
                }
            }
        }

        return returnValue;
    }

	/**
	 * Joins keywords with KEYWORDS_SEPARATOR and no spaces, giving "None" for a null or empty
	 * array.
	 */
	public static String formatKeywords(String[] keywords) {
		String returnValue = "None";
		
		if (keywords != null && keywords.length > 0) {

			returnValue = new String();
						
			for (int i = 0; i < keywords.length;i++) {
			    if (i == 0) {
			        returnValue += keywords[i];
			    } else {
			        returnValue += KEYWORDS_SEPARATOR + keywords[i];
			    }
			}
		}
		
		return returnValue;
	}

	public static String formatLinks(Photo photoSelected, ThumbnailType thumbnailSizeMode) {
		String returnValue = null;
		
		if (photoSelected != null) {
			// A null size mode means the photo's page link is wanted; any other mode asks
			// ImageHelper for a thumbnail URI of that size.
			if (thumbnailSizeMode == null) {
				returnValue = photoSelected.getPageUrl();
			} else {
				returnValue = ImageHelper.getThumbnailPhotoUri(photoSelected, thumbnailSizeMode);
			}
		}
		
		return returnValue;
	}

	public static String formatLinks(GroupElement groupElementSelected) {
		String returnValue = null;
		
		// The element's type string chooses the cast; types other than group and photo set give
		// null.
		if (groupElementSelected.getObjectType().equals(Group.NAME)) {
			Group group = (Group)groupElementSelected;
			if (group != null) {
				returnValue = group.getPageUrl();
			}
		} else if (groupElementSelected.getObjectType().equals(PhotoSet.NAME)) {
			PhotoSet photoSet = (PhotoSet)groupElementSelected;
			if (photoSet != null) {
				returnValue = photoSet.getPageUrl();
			}
		}
		
		
		return returnValue;
	}

	
	/**
	 * An empty set gives null; names are joined in the set's iteration order, which for an EnumSet
	 * is declaration order.
	 */
	public static String serializeAccessMask(EnumSet<AccessMask> accessMask) {
		String returnValue = null;
		
		if (accessMask != null) {
			
			Iterator<AccessMask> i = accessMask.iterator();
		
			if (i.hasNext()) {
				returnValue = new String();				
								
				while (i.hasNext()) {
					AccessMask mask = i.next();
					returnValue += mask.name();
					if (i.hasNext()) {
						returnValue += COMMA_SEPARATOR;
					}
				}				
			}			
		}				
		return returnValue;
	}

	public static EnumSet<AccessMask> deserializeAccessMask(String value) {
		
		EnumSet<AccessMask> returnValue = null;
		if (value != null) {
			// Each name must match a constant exactly, including case, or valueOf throws
			// IllegalArgumentException.
			String[] names = value.split(COMMA_SEPARATOR);
			if (names.length > 0) {
				ArrayList<AccessMask> masks = new ArrayList<AccessMask>();
				for (String name : names) {
					masks.add(AccessMask.valueOf(name));
				}
				// names always holds at least one entry here, so copyOf gets a non-empty list;
				// duplicate names collapse into one member.
				returnValue = EnumSet.copyOf(masks);
			}
		}
		return returnValue;
	}

	/**
	 * preferenceValues must list labels in the order of the cases below and hold at least 8
	 * entries; a constant with no case gives null.
	 */
	public static String formatGroupShiftOrderString(GroupShiftOrder groupShiftOrder, String[] preferenceValues) {
		String returnValue = null;
				
		switch (groupShiftOrder) {
			case CreatedAsc: 
				returnValue = preferenceValues[0];
				break;
			case CreatedDesc:
				returnValue = preferenceValues[1];
				break;
			case ModifiedAsc: 
				returnValue = preferenceValues[2];
				break;
			case ModifiedDesc:
				returnValue = preferenceValues[3];
				break;
			case TitleAsc:
				returnValue = preferenceValues[4];
				break;
			case TitleDesc:
				returnValue = preferenceValues[5];
				break;
			case GroupsTop:
				returnValue = preferenceValues[6];
				break;
			case GroupsBottom:
				returnValue = preferenceValues[7];
				break;
		}
			
		return returnValue;
	}

	public static String formatShiftOrderString(ShiftOrder shiftOrder, String[] preferenceValues) {
	    String returnValue = null;
                
        // Same scheme as formatGroupShiftOrderString, but preferenceValues must hold at least 10
        // entries, indexes 0 to 9.
        switch (shiftOrder) {
            case CreatedAsc: 
                returnValue = preferenceValues[0];
                break;
            case CreatedDesc:
                returnValue = preferenceValues[1];
                break;
            case TakenAsc: 
                returnValue = preferenceValues[2];
                break;
            case TakenDesc:
                returnValue = preferenceValues[3];
                break;
            case TitleAsc:
                returnValue = preferenceValues[4];
                break;
            case TitleDesc:
                returnValue = preferenceValues[5];
                break;
            case SizeAsc:
                returnValue = preferenceValues[6];
                break;
            case SizeDesc:
                returnValue = preferenceValues[7];
                break;
            case FileNameAsc:
                returnValue = preferenceValues[8];
                break;
            case FileNameDesc:
                returnValue = preferenceValues[9];
                break;
        }
            
        return returnValue;
	}


	public static String formatFileSize(Context context, long sizeInBytes) {
		// Android's formatter picks the unit and formats the number according to the context's
		// locale.
		return Formatter.formatFileSize(context, sizeInBytes);
	}


	public static String formatBytes(long bytes) {
		// Zero and negative sizes both give "0", which also keeps log10 away from non-positive
		// input.
		if (bytes <= 0) return "0";
		
		final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		// The unit index is floor(log1024(bytes)): 1536 bytes gives log10(1536)/log10(1024) ≈
		// 1.06, so index 1, KB.
		int digitGroups = (int) (Math.log10(bytes)/Math.log10(1024));
		// The value is scaled by 1024 to that power with at most one decimal and no space before
		// the unit, so 1536 becomes "1.5KB".
		return new DecimalFormat("#,##0.#").format(bytes/Math.pow(1024, digitGroups)) + units[digitGroups];
	}


	public static String getZenfolioObjectName(Context context, ZenfolioObject object) {
		String returnValue = null;
		
		if (object != null) {
			// The type string picks the label; PhotoSet objects are further told apart as gallery
			// or collection, and unknown types or a null object give null.
			if (Group.NAME.equals(object.getObjectType())) {
				returnValue = context.getString(R.string.group);
			} else if (PhotoSet.NAME.equals(object.getObjectType())) {
			    
			    if (object instanceof PhotoSet) {
                    PhotoSet set = (PhotoSet) object;
                    
                    if (set.getType() == PhotoSetType.Gallery) {
                        returnValue = context.getString(R.string.gallery);
                    } else {
                        returnValue = context.getString(R.string.collection);
                    }
                } else {
                    // An object reporting the photo set type that is not a PhotoSet instance gets
                    // the generic photo set label.
                    returnValue = context.getString(R.string.photoset);
                }

			} else if (FavoritesSet.NAME.equals(object.getObjectType())) {
				returnValue = context.getString(R.string.favorites_set);
			}
		}
		
		return returnValue;
	}


	public static String formatTimeDuration(long timeDuration) {

	    String returnValue;

	    // Durations are in milliseconds: 3,725,000 is at least an hour, giving 1 hour and 125,000
	    // ms left over, so "1h 2min".
	    if (timeDuration >= 60 * 60 * 1000) {
	        returnValue = String.format("%dh %dmin",
	                                      timeDuration / (60 * 60 * 1000),
	                                      (timeDuration % (60 * 60 * 1000)) / (60 * 1000));
	    } else if (timeDuration >= 60 * 1000) {
	        // Between one minute and one hour only whole minutes show, so 119,999 ms gives "1min".
	        returnValue = String.format("%dmin",
	                                      timeDuration / (60 * 1000));
	    } else {
	        // Under a minute only whole seconds show, so 59,999 ms gives "59s" and anything under
	        // 1000 gives "0s".
	        returnValue = String.format("%ds",
                                         timeDuration / 1000);
	    }

	    return returnValue;
	}
	

    public static boolean isInteger(String s) {
        try {
            // parseInt accepts an optional leading sign; null, blank text or a value beyond int
            // range throws and so returns false.
            Integer.parseInt(s);
        } catch (Exception ex) {
            return false;
        }
        return true;
    }
}
