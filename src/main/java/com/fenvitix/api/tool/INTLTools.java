package com.fenvitix.api.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.api.cutout.INTLCutoutObserver;
import com.fenvitix.api.cutout.INTLDisplayCutout;
import com.fenvitix.api.detect_network.INTLDetectNetworkObserver;
import com.fenvitix.api.dns.INTLDNSObserver;
import com.fenvitix.api.reward.INTLBindRewardObserver;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.apkchannel.v1.ApkExternalInfoTool;
import com.fenvitix.tools.apkchannel.v2.ApkChannelTool;

import java.io.File;
import java.io.IOException;

/**
 * Various tools
 */
public class INTLTools {
    /**
     * Get SDK version string
     *
     * @return Version string
     */
    public static native String getSDKVersion();

    /**
     * Get the channel version
     *
     * @param channelNumber Version number
     * @return Channel version string
     */
    public static native String getChannelVersion(String channelNumber);

    /**
     * 查询绑定奖励状态.
     */
    public static native void queryBindRewardStatus(String seqId);

    /**
     * 发送绑定奖励.
     * @param seqId 请求的唯一标识.
     * @param exConfigData 额外的配置数据.
     */
    public static native void sendBindReward(String seqId, String exConfigData);

    public static native void SetBindRewardObserver(INTLBindRewardObserver bindRewardObserver);

    public static native void QueryBindRewardListStatus(String seqId, String dEntities);

    /**
     * Set the DNS region
     *
     * @param addrs Address required
     */
    public static native void setDNSRegion(String addrs);

    /**
     * Set the DNS callback
     *
     * @param observer The observer to take effect
     */
    public static native void setDNSObserver(INTLDNSObserver observer);

    /**
     * Gets the IP address of the specified host
     *
     * @param addrs Address required
     */
    public static native String getIpByHost(String addrs);

    /**
     * @param addrs Address required
     */
    public static native void queryIpByHost(String addrs);

    /**
     * @param addrs Address required
     */
    public static native void removeHostCache(String addrs);

    /**
     * Perform a network check
     *
     * @param seqID SeqID for the request is used to distinguish between different requests
     */
    public static native void detectNetwork(String seqID);

    /**
     * Set the network detection callback
     *
     * @param observer The observer instance to the specific network detection
     */
    public static native void setDetectNetworkObserver(INTLDetectNetworkObserver observer);

    /**
     * Show App review interface
     *
     * @return Whether play Rating or not
     */
    public static boolean showRatingAlert() {
        // The Play in-app review API is only called on API 21 and above. Below that, this returns
        // false and nothing is requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        // The manager is built from INTLSDK.getActivity(), but the flow is launched on
        // INTLSDK.getActivityCur(), which is looked up only when the request completes.
        ReviewManager manager = ReviewManagerFactory.create(INTLSDK.getActivity());

        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(@NonNull Task<ReviewInfo> task) {
                INTLLog.d("Review request complete ");

                // Only a successful request gives a ReviewInfo. Calling getResult() on a failed
                // task would throw, so failures are only logged.
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(INTLSDK.getActivityCur(), reviewInfo);
                    flow.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // There was some problem, log or handle the error code.
                            INTLLog.d("Review OnFailure" + e.getMessage());
                        }
                    });

                    flow.addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            INTLLog.d("Review OnSuccess" + aVoid);
                        }
                    });

                    flow.addOnCanceledListener(new OnCanceledListener() {
                        @Override
                        public void onCanceled() {
                            INTLLog.d("Review onCanceled");
                        }
                    });

                    // Success here means only that the flow finished. The review API does not tell
                    // the caller whether the user rated, so nothing beyond a log is reported.
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                INTLLog.d("Review  complete");
                            }
                        }
                    });

                } else {
                    // There was some problem, log or handle the error code.
                    Exception ex = task.getException();
                    if (ex != null) {
                        INTLLog.d("Review ex:" + ex.getMessage());
                    } else {
                        INTLLog.d("Review ex but exception is null obj");
                    }
                }
            }
        });

        // True means the review request was started, not that a dialog was shown or a review was
        // left. Every outcome after this point is only logged.
        return true;
    }

    /**
    * Preload display cutout data to judge whether the device has cutout
    */
    public static void loadDisplayCutoutData(){
        INTLDisplayCutout.loadDisplayCutoutData();
    }

    /**
     * Set observer for cutout
     * @param cutoutObserver The observer of cutout to take effect
     */
    public static void setCutoutObserver(INTLCutoutObserver cutoutObserver){
        INTLDisplayCutout.setCutoutObserver( cutoutObserver);
    }

    /**
     * Start activity to view application from website
     *
     * @param url Deep link for starting application
     */
    public static void openDeepLink(String url){
        // With no activity, the link is logged as an error and not opened. No exception reaches
        // the caller.
        Activity activity = INTLSDK.getActivity();
        if(activity != null){
            INTLLog.d("openDeepLink : " + url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        }else{
            INTLLog.e("INTLSDK.getActivity() is null");
        }
    }

    /**
     * 根据渠道的ID查看是否已安装
     *
     * @param context   上下文
     * @param channelId 渠道ID
     * @return 是否安装
     */
    public static boolean isAppInstalled(Context context, String channelId) {

        // This stays false for a null context, a null channelId, or a package the PackageManager
        // does not know. In the last case NameNotFoundException is caught and logged.
        boolean installed = false;

        if (context != null && channelId != null) {

            PackageInfo packageInfo = null;
            try {
                // Flags of 0 are enough here, because only the existence of the package info is
                // checked.
                packageInfo = context.getPackageManager().getPackageInfo(channelId, 0);
            } catch (PackageManager.NameNotFoundException e) {

                INTLLog.d("catch NameNotFoundException : " + e.getMessage());
            }
            if (packageInfo != null) {
                installed = true;
            }
        }

        return installed;
    }

    /**
     * This reads a channel ID embedded in this app's own APK file, found through
     * getPackageCodePath(). The seqID is used only to tag log lines.
     */
    public static String getConfigChannelID(String seqID) {
        String apkPath = INTLSDK.getActivity().getPackageCodePath();

        String channelId = null;

        try {
            // INTL_V2_SIGN_ENABLE defaults to true, so the v2 reader is used unless the config
            // turns it off. The other branch uses the v1 external-info reader on the same file.
            if (INTLConfig.getConfig("INTL_V2_SIGN_ENABLE", true)) {
                INTLLog.d("[ " + seqID + " V2SigningEnabled:true");
                channelId = ApkChannelTool.readChannel(apkPath);
            } else {
                INTLLog.d("[ " + seqID + " V2SigningEnabled:false");
                channelId = ApkExternalInfoTool.readChannelId(new File(apkPath));
            }
            INTLLog.d("[ " + seqID + " Comment: " + channelId);
        } catch (IOException e) {
            e.printStackTrace();
            INTLLog.d("[ " + seqID + " Read apk file for channelId Error");
        }

        // A null or empty result from either reader gives the fixed fallback "00000000", so this
        // never returns null.
        if (EmptyUtils.isNonEmpty(channelId)) {
            return channelId;
        } else {
            INTLLog.d("[ " + seqID + " nothing read from apk, so return 00000000");
            return "00000000";
        }
    }
}
