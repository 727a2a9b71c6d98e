/*
 * Builds the list of news or tips items to show. It loads three content files (device specific,
 * locale default and locale free), refreshes the tips background file, merges the lists, and keeps
 * only items that match the device locale and the requested content type. Each content load falls
 * back to an empty list when it fails, so one bad file does not block the others.
 */
package app.launcher;

import android.content.Context;

import com.zenvolio.mobilemd.community.content.domain.ContentItem;
import com.zenvolio.mobilemd.community.content.domain.ContentItemList;
import com.squareup.wire.Wire;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class NewsAndTipsDataManager {
    public static ContentItemList loadNewsAndTips(Context context, ContentItem.ContentType contentType) {
        ContentItemList newsAndTips = loadContentList(context, CommunityNewsFileAttribute.create(context));
        ContentItemList localeTips = loadContentList(context, CommunityNewsFileAttribute.createWithDefaultLocale(context));
        ContentItemList localeDefaultTips = loadContentList(context, CommunityNewsFileAttribute.createWithoutLocale(context));
        CommunityFileSource bgFileSource = new CommunityTipsBackgroundFileAttribute(context);
        CommunityFileDownloader bgFileDownloader = new CommunityFileDownloader(context, bgFileSource);
        Logger.i("NewsAndTipsDataManager", "image file path to download " + bgFileSource.getUrl());
        bgFileDownloader.readBytes();
        // A cached background file that fails the zip check is deleted.
        if (!FileChecker.isValidZipFile(context, bgFileSource.getFileName())) {
            bgFileDownloader.deleteCache();
        }
        List<ContentItem> items = new ArrayList<>();
        // Device-specific items come first, then locale default items, and this order is kept
        // through filtering.
        if (newsAndTips.contentItem != null) {
            items.addAll(newsAndTips.contentItem);
        }
        if (localeTips.contentItem != null) {
            items.addAll(localeTips.contentItem);
        }
        // the locale-independent list is only a fallback when nothing else was found
        if ((newsAndTips.contentItem == null || newsAndTips.contentItem.isEmpty()) && (localeTips.contentItem == null || localeTips.contentItem.isEmpty()) && localeDefaultTips.contentItem != null) {
            items.addAll(localeDefaultTips.contentItem);
        }
        List<ContentItem> langFiltered = new ArrayList<>();
        for (ContentItem ci : items) {
            // An item is kept only if its contentType equals the requested type and its country
            // and language pass isItemForLocale.
            if (isItemForLocale(context, ci) && ci.contentType == contentType) {
                langFiltered.add(ci);
            }
        }
        return new ContentItemList.Builder().contentItem(langFiltered).build();
    }

    private static boolean isItemForLocale(Context context, ContentItem item) {
        // Uses the resources configuration locale, while the file attributes use
        // Locale.getDefault, so the two can differ.
        Locale locale = context.getResources().getConfiguration().locale;
        String countryStr = item.country;
        String langStr = item.language;
        // Country must be blank, "all" or equal to the locale country ignoring case, and the
        // language must also pass matchesLanguage. For example, for en_US, country "us" with
        // language "EN" matches, and country "GB" does not.
        if ((countryStr == null || countryStr.trim().isEmpty() || "all".equalsIgnoreCase(countryStr) || locale.getCountry().equalsIgnoreCase(countryStr)) && matchesLanguage(locale.getLanguage(), langStr)) {
            return true;
        }
        return false;
    }

    private static boolean matchesLanguage(String locale, String language) {
        // Null, blank or "all" matches any language; otherwise the two language codes must be
        // equal ignoring case.
        return language == null || language.trim().isEmpty() || "all".equalsIgnoreCase(language) || locale.equalsIgnoreCase(language);
    }

    private static ContentItemList loadContentList(Context context, CommunityFileSource attribute) {
        // This empty list is the value returned on every failure path below.
        ContentItemList itemList = new ContentItemList.Builder().contentItem(new ArrayList<>()).build();
        Wire wire = WireProvider.getWire();
        try {
            CommunityFileDownloader downloader = new CommunityFileDownloader(context, attribute);
            byte[] contents = downloader.readBytes();
            if (contents == null) {
                return itemList;
            }
            try {
                // Wire decodes the bytes as a ContentItemList message.
                return wire.parseFrom(contents, ContentItemList.class);
            } catch (IllegalStateException e) {
                Logger.e("NewsAndTipsDataManager", "IllegalStateException: cannot parse wire byte contents, deleting cache file: " + downloader.getSource().getFileName());
                downloader.deleteCache();
                return itemList;
            }
        } catch (Exception e2) {
            Logger.w("NewsAndTipsDataManager", "Exception while processing community news file: ", e2);
            return itemList;
        }
    }
}
