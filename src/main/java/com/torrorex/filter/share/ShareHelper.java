/*
 * Builds and launches ACTION_SEND share intents. Each shareTo* method finds one package's share
 * activity for the MIME type, turns the file path into a MediaStore content URI (or a file URI)
 * through getShareUri, and starts that exact component through startShare. shareToFacebook and
 * shareToTwitter open a web page instead when the app is absent. listShareTargets returns every
 * activity accepting the type, optionally ranked by PRIORITY_PACKAGES, for ShareDialog to display.
 */
package com.torrorex.filter.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.torrorex.filter.share.model.ShareTarget;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享助手
 */
public class ShareHelper {

    /**
     * getShareUri and startShare compare against these exact strings. A type such as "image/jpeg"
     * therefore gets no MediaStore lookup and is sent as text/plain without the stream.
     */
    public static final String MIME_VIDEO = "video/*";
    public static final String MIME_IMAGE = "image/*";
    public static final String MIME_TEXT = "text/plain";
    /**
     * Used as the title to mean no EXTRA_TEXT, and as the class name in findResolveInfo to accept
     * any activity of the package.
     */
    public static final String EMPTY = "";

    public static final String PACKAGE_FACESWAPER = "com.torrorex.faceswaper";
    public static final String PACKAGE_FACEBOOK = "com.facebook.katana";
    public static final String PACKAGE_TWITTER = "com.twitter.android";
    public static final String PACKAGE_INSTAGRAM = "com.instagram.android";
    public static final String PACKAGE_WHATSAPP = "com.whatsapp";
    public static final String PACKAGE_MESSENGER = "com.facebook.orca";
    public static final String PACKAGE_WECHAT = "com.tencent.mm";
    public static final String PACKAGE_WEIBO = "com.sina.weibo";

    /**
     * Ranking used by buildShareTargets: apps whose package appears here are moved ahead of all
     * others and sorted by their index, so an earlier entry shows earlier. Lookups use contains
     * and indexOf, so a duplicate entry ranks by its first position.
     */
    private static final ArrayList<String> PRIORITY_PACKAGES = new ArrayList<String>() {
        {
            add("com.instagram.android");
            add("com.facebook.katana");
            add("com.twitter.android");
            add("com.snapchat.android");
            add("com.yahoo.mobile.client.android.flickr");
            add("com.pinterest");
            add("com.enflick.android.TextNow");
            add("com.pinger.textfree");
            add("com.sgiggle.production");
            add("com.oovoo");
            add("tv.periscope.android");
            add("com.tumblr");

            add("com.badoo.mobile");
            add("com.pof.android");
            add("co.vine.android");
            add("com.linkedin.android");
            add("com.eharmony");

            add("com.myyearbook.m");
            add("com.match.android.matchmobile");

            add("com.gogii.textplus");
            add("me.dingtone.app.im");
            add("younow.live");
            add("com.zoosk.zoosk");

            add("com.stupeflix.legend");
            add("com.magicjack");

            add("com.tappple.followersplus");
            add("sh.whisper");
            add("com.fsp.android.c");
            add("com.okcupid.okcupid");
            add("com.phhhoto.android");
            add("com.jnj.mocospace.android");
            add("com.pinger.textfree.call");
            add("com.skout.android");
            add("com.whatisone.afterschool");
            add("com.chatous.pointblank");
            add("com.redcactus.repost");
            add("com.taggedapp");
            add("com.nextdoor");
            add("com.fsp.android.friendlocator");
            add("com.google.android.apps.plus");
            add("com.appriss.mobilepatrol");
            add("com.free.emojikeyboard");
            add("gobin.hyutlc_nhueicn.fadesube.hu.instalike.vadubi_jasera.ravaronet");
            add("com.science.wishboneapp");
            add("com.loudtalks");
            add("com.imvu.mobilecordova");
            add("com.timehop");
            add("com.mico");
            add("com.FunForMobile.main");
            add("com.pizzaentertainment.omegle");
            add("com.explore.web.browser");
            add("com.mate1.DatingApp");
            add("com.synergetechsolutions.nearbylive");
            add("com.meetup");
            add("com.facebook.Mentions");
            add("com.kickstarter.kickstarter");
            add("com.textmeinc.freetone");
            add("com.repost");
            add("com.ipart.android");
            add("com.unearby.sayhi");
            add("com.ilocatemobile.track");

            add(PACKAGE_WECHAT);
            add(PACKAGE_WEIBO);

            add("com.torrorex.photo");
        }
    };

    private Activity activity;

    public ShareHelper(Activity act) {
        this.activity = act;
    }

    /**
     * Takes the first ACTION_SEND activity of the package for this type. If the package has none
     * it returns silently, and the caller gets no signal that nothing was shared.
     */
    public static void shareToInstagram(Context context, String type, String title, String path) {
        ResolveInfo info;
        info = findResolveInfo(context, type, PACKAGE_INSTAGRAM);
        if (info == null || info.activityInfo == null)
            return;
        Uri uri = getShareUri(context, type, path);
        startShare(context, info.activityInfo.packageName, info.activityInfo.name, type, title, uri);
    }

    /**
     * Same lookup-then-send path as shareToInstagram, with no fallback when the package is absent.
     */
    public static void shareToWhatsapp(Context context, String type, String title, String path) {
        ResolveInfo info;
        info = findResolveInfo(context, type, PACKAGE_WHATSAPP);
        if (info == null || info.activityInfo == null)
            return;
        Uri uri = getShareUri(context, type, path);
        startShare(context, info.activityInfo.packageName, info.activityInfo.name, type, title, uri);
    }

    /**
     * Same path as shareToWhatsapp, for the PACKAGE_MESSENGER package.
     */
    public static void shareToMessenger(Context context, String type, String title, String path) {
        ResolveInfo info;
        info = findResolveInfo(context, type, PACKAGE_MESSENGER);
        if (info == null || info.activityInfo == null)
            return;
        Uri uri = getShareUri(context, type, path);
        startShare(context, info.activityInfo.packageName, info.activityInfo.name, type, title, uri);
    }

    public static void shareToTwitter(Context context, String type, String title, String path) {
        ResolveInfo info;
        info = findResolveInfo(context, type, PACKAGE_TWITTER);
        // The fallback opens a web share page through ACTION_VIEW, with the title appended
        // unchanged as the text parameter. Any exception or error, such as no app handling the
        // view intent, is swallowed.
        if (info == null || info.activityInfo == null) {
            // 如果没有安装twitter则使用网页分享
            try {
                String sharerUrl = "https://twitter.com/intent/tweet?text=" + title + "&hashtags=";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
                context.startActivity(intent);
            } catch (Exception e) {

            } catch (Error e) {

            }
        } else {
            Uri uri = getShareUri(context, type, path);
            startShare(context, info.activityInfo.packageName, info.activityInfo.name, type, title, uri);
        }
    }

    public static void shareToFacebook(Context context, String type, String title, String path) {
        ResolveInfo info;
        info = findResolveInfo(context, type, PACKAGE_FACEBOOK);
        // As in shareToTwitter, the fallback opens a web sharer page, but neither the title nor
        // the file is passed to it.
        if (info == null || info.activityInfo == null) {
            // 如果没有安裝facebook则使用网页分享
            try {
                String sharerUrl = "https://www.facebook.com/sharer/sharer.php";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
                context.startActivity(intent);
            } catch (Exception e) {

            } catch (Error e) {

            }
        } else {
            Uri uri = getShareUri(context, type, path);
            startShare(context, info.activityInfo.packageName, info.activityInfo.name, type, title, uri);
        }
    }

    public static void shareToWechat(Context context, String type, String title, String path) {
        ResolveInfo info;
        // Unlike the other targets, this one requires a single named activity within the package.
        // A package that exposes share activities, but not this one, is treated as absent.
        info = queryResolveInfo(context, type, PACKAGE_WECHAT, "com.tencent.mm.ui.tools.ShareImgUI");
        if (info == null || info.activityInfo == null)
            return;
        Uri uri = getShareUri(context, type, path);
        startShare(context, info.activityInfo.packageName, info.activityInfo.name, type, title, uri);
    }

    public static void shareToWechatTimeline(Context context, String type, String title, String path) {
        ResolveInfo info;
        // Same as shareToWechat but matches the timeline activity class.
        info = queryResolveInfo(context, type, PACKAGE_WECHAT, "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        if (info == null || info.activityInfo == null)
            return;
        Uri uri = getShareUri(context, type, path);
        startShare(context, info.activityInfo.packageName, info.activityInfo.name, type, title, uri);
    }

    public static void shareToWeibo(Context context, String type, String title, String path) {
        ResolveInfo info;
        info = findResolveInfo(context, type, PACKAGE_WEIBO);
        if (info == null || info.activityInfo == null)
            return;
        Uri uri = getShareUri(context, type, path);
        startShare(context, info.activityInfo.packageName, info.activityInfo.name, type, title, uri);
    }

    private static ResolveInfo findResolveInfo(Context context, final String type, final String pkg) {
        return queryResolveInfo(context, type, pkg, EMPTY);
    }

    /**
     * Asks PackageManager for all activities accepting ACTION_SEND with this type. It returns the
     * first whose package matches and, when className is non-empty, whose activity name also
     * matches. An empty pkg or no match gives null.
     */
    private static ResolveInfo queryResolveInfo(Context context, final String type, final String pkg, final String className) {
        if (TextUtils.isEmpty(pkg))
            return null;
        final PackageManager packageManager = context.getPackageManager();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(type);
        List<ResolveInfo> apps = packageManager.queryIntentActivities(shareIntent, 0);
        for (ResolveInfo info : apps) {
            if (info.activityInfo != null) {
                if (pkg.equals(info.activityInfo.packageName)) {
                    if (TextUtils.isEmpty(className) || className.equals(info.activityInfo.name)) {
                        return info;
                    }
                }
            }
        }
        return null;
    }

    /**
     * When isOversea is false, the result is ordered by PRIORITY_PACKAGES; when true, it keeps the
     * order PackageManager returned. Either way, the PACKAGE_FACESWAPER package is left out by
     * queryShareResolveInfos.
     */
    public static List<ShareTarget> listShareTargets(Context context, String type, boolean isOversea) {
        final PackageManager packageManager = context.getPackageManager();
        final List<ResolveInfo> apps = queryShareResolveInfos(packageManager, type);
        return !isOversea ? buildShareTargets(apps, PRIORITY_PACKAGES, packageManager) : buildShareTargets(apps, null, packageManager);
    }

    public static void startShare(Context context, String pkg, String activity, String type, String title, Uri uri) {
        if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(activity))
            return;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        ComponentName componentName = new ComponentName(pkg, activity);
        shareIntent.setComponent(componentName);
        shareIntent.setType(type);
        if (!TextUtils.isEmpty(title)) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, title);
        }
        if (MIME_IMAGE.equals(type) || MIME_VIDEO.equals(type)) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            shareIntent.setType(MIME_TEXT);
        }
        try {
            context.startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    private static List<ShareTarget> buildShareTargets(List<ResolveInfo> source, List<String> priorityPackages, PackageManager packageManager) {
        List<ShareTarget> targets = new ArrayList<ShareTarget>();
        // A null or empty priority list takes the plain branch below, which keeps the source
        // order.
        if (priorityPackages != null && !priorityPackages.isEmpty()) {
            int indexCount = 0;
            // Each priority match is inserted at index 0, so matches end up at the front in
            // reverse source order, with indexCount recording how many there are. All other
            // targets are appended in source order behind them.
            for (ResolveInfo info : source) {
                ShareTarget target = new ShareTarget(info.loadLabel(packageManager).toString(),
                        info.loadIcon(packageManager),
                        info.activityInfo.packageName, info.activityInfo.name);
                if (priorityPackages.contains(info.activityInfo.packageName)) {
                    targets.add(0, target);
                    indexCount++;
                } else {
                    targets.add(target);
                }
            }

            // 排序
            if (indexCount > 0) {
                // Bubble sort over only the first indexCount entries, by priority index. Example:
                // source [X, B, C], with B at index 1 and C at index 5, becomes [C, B, X] after
                // insertion. Since 5 > 1, the pair swaps to give [B, C, X], and X stays last.
                for (int i = 0; i < indexCount - 1; i++) {
                    for (int j = 0; j < indexCount - 1 - i; j++) {
                        ShareTarget targetL = targets.get(j);
                        ShareTarget targetR = targets.get(j + 1);
                        if (priorityPackages.indexOf(targetL.packageName) > priorityPackages.indexOf(targetR.packageName)) {
                            ShareTarget target = new ShareTarget(targetL.label, targetL.icon, targetL.packageName, targetL.className);
                            targets.set(j, targetR);
                            targets.set(j + 1, target);
                        }
                    }
                }
            }

        } else {
            for (ResolveInfo info : source) {
                ShareTarget target = new ShareTarget(info.loadLabel(packageManager).toString(),
                        info.loadIcon(packageManager),
                        info.activityInfo.packageName, info.activityInfo.name);
                targets.add(target);
            }
        }
        return targets;
    }

    /**
     * Unlike queryResolveInfo, this query also sets CATEGORY_DEFAULT and keeps every match,
     * dropping only activities of the PACKAGE_FACESWAPER package.
     */
    private static List<ResolveInfo> queryShareResolveInfos(PackageManager packageManager, String type) {
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType(type);
        List<ResolveInfo> results = packageManager.queryIntentActivities(intent, 0);
        List<ResolveInfo> infos = new ArrayList<ResolveInfo>();
        for (ResolveInfo info : results) {
            if (!PACKAGE_FACESWAPER.equals(info.activityInfo.packageName)) {
                infos.add(info);
            }
        }
        return infos;
    }


    /**
     * getApplicationInfo throws NameNotFoundException for an unknown package; that is caught and
     * reported as false. A null PackageManager also gives false.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        if (pm != null) {
            try {
                pm.getApplicationInfo(packagename, 0);
                installed = true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return installed;
    }


    public static Uri getShareUri(Context context, String type, String path) {
        Uri uri = null;
        if (MIME_VIDEO.equals(type)) {
            uri = getVideoUri(context, path);
        } else if (MIME_IMAGE.equals(type)) {
            uri = getImageUri(context, path);
        }
        if (uri == null) {
            uri = Uri.fromFile(new File(path));
        }
        return uri;
    }

    /**
     * Looks up the external video row whose _data column equals the path and appends its _ID to
     * the video media base URI; id 42 gives that base followed by "/42". If no row exists but the
     * file does, a row with only DATA set is inserted and the URI returned by insert is used. An
     * empty path or a missing file gives null.
     */
    public static Uri getVideoUri(Context context, String path) {
        Uri uri = null;
        if (!TextUtils.isEmpty(path)) {
            ContentResolver resolver = context.getContentResolver();
            Uri rUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            Cursor cursor = resolver.query(rUri, new String[]{MediaStore.Video.Media._ID}, "_data in (?)", new String[]{path}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                uri = Uri.withAppendedPath(Uri.parse("content://media/external/video/media"), "" + id);
            } else {
                if (new File(path).exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Video.Media.DATA, path);
                    uri = resolver.insert(rUri, values);
                }
            }
            // Closes the cursor on both the found branch and the insert branch.
            if (cursor != null) {
                cursor.close();
            }
        }
        return uri;
    }

    /**
     * Same lookup-or-insert logic as getVideoUri, run against the external images table.
     */
    public static Uri getImageUri(Context context, String path) {
        Uri uri = null;
        if (!TextUtils.isEmpty(path)) {
            ContentResolver resolver = context.getContentResolver();
            Uri rUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Cursor cursor = resolver.query(rUri, new String[]{MediaStore.Images.Media._ID}, "_data in (?)", new String[]{path}, null);
            if (cursor != null && cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                uri = Uri.withAppendedPath(Uri.parse("content://media/external/images/media"), "" + id);
            } else {
                if (new File(path).exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, path);
                    uri = resolver.insert(rUri, values);
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return uri;
    }
}
