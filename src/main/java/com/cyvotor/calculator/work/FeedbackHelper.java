/*
 * Finds the installed apps that can send email and sends a feedback message through the one the
 * user picks. queryMailApps asks the package manager for activities that handle message/rfc822
 * sends and filters them. It wraps each match in a FeedbackItem and keeps the list in a shared
 * field that getMailApps returns. sendFeedbackEmail then targets the chosen item's exact activity
 * and adds a device-information block built once when the class loads. The class is a lazily
 * created singleton.
 */
package com.cyvotor.calculator.work;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import com.cyvotor.calculator.locale.AppInfo;
import com.cyvotor.calculator.util.CpuHelper;
import com.cyvotor.calculator.util.StorageUtils;
import com.cyvotor.calculator.work.model.FeedbackItem;
import com.cyvotor.framework.utils.AppContext;
import com.cyvotor.framework.utils.DensityUtil;
import com.cyvotor.framework.utils.FormatUtils;
import com.cyvotor.framework.utils.MemoryUtils;
import com.cyvotor.framework.utils.PackageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FeedbackHelper {

    /**
     * Being volatile lets the double-checked locking in getInstance publish a fully built instance
     * to other threads.
     */
    private volatile static FeedbackHelper instance;

    private FeedbackHelper() {
    }

    public static FeedbackHelper getInstance() {
        if (instance == null) {
            synchronized (FeedbackHelper.class) {
                if (instance == null) {
                    instance = new FeedbackHelper();
                }

            }
        }
        return instance;
    }

    // Device details appended to every feedback mail
    private static String feedbackInfo =

            "\r\n\r\n\r\n\r\n\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\r\n" +
                    "For fixing problem, please keep info below:\r\n" +
                    String.format(Locale.ENGLISH, "Brand: %s\r\n", Build.BRAND) +
                    String.format(Locale.ENGLISH, "Model: %s\r\n", Build.MODEL) +
                    String.format(Locale.ENGLISH, "CPU: %s Cores %s\r\n", CpuHelper.getCoreCount(), FormatUtils.formatFrequency(CpuHelper.getMaxFrequencyMhz())) +
                    String.format(Locale.ENGLISH, "RAM: %s\r\n", MemoryUtils.getRamInfo()) +
                    String.format(Locale.ENGLISH, "Storage: %s\r\n", FormatUtils.formatSize(StorageUtils.getTotalStorage(), false)) +
                    String.format(Locale.ENGLISH, "Resolution: %dx%d\r\n", DensityUtil.getScreenWidth(AppContext.getContext()), DensityUtil.getScreenHeight(AppContext.getContext())) +
                    String.format(Locale.ENGLISH, "System Language: %s\r\n", AppInfo.LANGUAGE) +
                    String.format(Locale.ENGLISH, "Country: %s\r\n", AppInfo.SIM_COUNTRY) +
                    String.format(Locale.ENGLISH, "Android Version: %s\r\n", Build.VERSION.RELEASE) +
                    String.format(Locale.ENGLISH, "From %s %s(%s)", "Calculator", PackageUtils.getVersionName(), PackageUtils.getVersionCode());

    /**
     * Known mail package names; a match from this list is marked as recommended.
     */
    private ArrayList<String> mailPackages = new ArrayList<>(5);

    private ArrayList<FeedbackItem> mailApps = new ArrayList<>();

    /**
     * Rebuilds the shared mailApps list in place and returns that same list object, so anyone
     * holding an earlier reference sees the new contents.
     */
    public List<FeedbackItem> queryMailApps() {
        mailApps.clear();


        mailPackages.add("com.google.android.gm");
        mailPackages.add("com.microsoft.office.outlook");
        mailPackages.add("com.samsung.android.email.provider");
        mailPackages.add("com.yahoo.mobile.client.android.mail");
        mailPackages.add("ru.mail.mailapp");

        PackageManager pkManager = AppContext.getContext().getPackageManager();
        // Passing a null URI and the message/rfc822 type limits the matches to activities that
        // accept an email to send.
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.setType("message/rfc822");

        List<ResolveInfo> resolveInfos = pkManager.queryIntentActivities(intent, 0);
        boolean contains;
        for (int i = 0; i < resolveInfos.size(); i++) {
            ResolveInfo resolveInfo = resolveInfos.get(i);

            contains = mailPackages.contains(resolveInfo.activityInfo.packageName);

            // An activity is kept if its package is in the known list or its package name ends
            // with "mail". A package ending in "mail" that is not in the list is still kept, but
            // not as recommended.
            if (!contains && !resolveInfo.activityInfo.packageName.endsWith("mail")) {
                continue;
            }

            // For these two packages only the one activity whose name ends with the given suffix
            // is kept, so their other matching activities are dropped.
            if (TextUtils.equals(resolveInfo.activityInfo.packageName, "com.tencent.androidqqmail") && !resolveInfo.activityInfo.name.endsWith("LaunchComposeMail")) {
                continue;
            }

            if (TextUtils.equals(resolveInfo.activityInfo.packageName, "ru.mail.mailapp") && !resolveInfo.activityInfo.name.endsWith("SharingActivity")) {
                continue;
            }

            FeedbackItem item = new FeedbackItem();
            item.label = resolveInfo.loadLabel(pkManager).toString();
            item.icon = resolveInfo.loadIcon(pkManager);
            item.packageName = resolveInfo.activityInfo.packageName;
            item.activityName = resolveInfo.activityInfo.name;
            item.selected = false;
            item.recommended = contains;

            mailApps.add(item);
        }

        // Collections.sort is stable, so recommended apps move to the front while each group keeps
        // the package manager's order. With two or fewer apps, that order is left unchanged.
        if (mailApps.size() > 2) {
            // Recommended mail apps first
            Collections.sort(mailApps, new Comparator<FeedbackItem>() {
                @Override
                public int compare(FeedbackItem lhs, FeedbackItem rhs) {
                    if (lhs.recommended != rhs.recommended) {
                        if (lhs.recommended) {
                            return -1;
                        }
                        return 1;
                    }

                    return 0;
                }
            });
        }
        return mailApps;
    }

    /**
     * Returns the list from the last queryMailApps call; it stays empty until the first query.
     */
    public List<FeedbackItem> getMailApps() {
        return mailApps;
    }

    /**
     * The item needs the package and activity names set by queryMailApps, because the intent
     * targets that exact component.
     */
    public void sendFeedbackEmail(FeedbackItem item, String msg) {

        // Installation is checked again because the app may have been removed after the query.
        if (!PackageUtils.isInstalled(item.packageName)) {
            return;
        }

        Intent mailIntent = new Intent(Intent.ACTION_SEND);
        String[] to = new String[]{"feedback@calculator.example"};
        mailIntent.setType("message/rfc822");
        mailIntent.putExtra(Intent.EXTRA_EMAIL, to);

        mailIntent.setComponent(new ComponentName(item.packageName, item.activityName));
        mailIntent.setClassName(item.packageName, item.activityName);

        // The user's text comes first, followed by the device-information block.
        mailIntent.putExtra(Intent.EXTRA_TEXT, msg + feedbackInfo);
        // NEW_TASK is required because the activity is started from the application context, not
        // from an activity.
        mailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Any launch failure, such as the activity no longer existing, is printed and swallowed;
        // the caller gets no signal.
        try {
            AppContext.getContext().startActivity(mailIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
