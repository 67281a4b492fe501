package com.salesforce.marketingcloud.sfmcsdk;

import android.content.Context;

import com.salesforce.marketingcloud.MarketingCloudSdk;
import com.salesforce.marketingcloud.sfmcsdk.components.logging.LogLevel;
import com.salesforce.marketingcloud.sfmcsdk.components.logging.LogListener;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleInterface;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleReadyListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SFMC SDK entry point (sfmcsdk, not served). configure builds the push module
 * from the app's config; requestSdk callers wait until then. Nothing is sent to a server.
 */
public final class SFMCSdk {
    public interface SFMCSdkReadyListener {
        void ready(SFMCSdk sdk);
    }

    public interface InitializationListener {
        void onInit(InitializationStatus status);
    }

    private static SFMCSdk instance;
    private static final List<SFMCSdkReadyListener> waiting = new ArrayList<>();
    private static LogLevel logLevel = LogLevel.NONE;
    private static LogListener logListener;

    private final PushModuleInterface pushModule;

    private SFMCSdk(PushModuleInterface pushModule) {
        this.pushModule = pushModule;
    }

    public static void setLogging(LogLevel level, LogListener listener) {
        logLevel = level;
        logListener = listener;
    }

    public static void configure(Context context, SFMCSdkModuleConfig config, InitializationListener listener) {
        List<SFMCSdkReadyListener> ready;
        InitializationStatus status;
        synchronized (SFMCSdk.class) {
            if (config.getPushModuleConfig() == null) {
                status = new InitializationStatus(InitializationStatus.Status.FAILURE);
                ready = new ArrayList<>();
            } else {
                instance = new SFMCSdk(new MarketingCloudSdk(config.getPushModuleConfig()));
                status = new InitializationStatus(InitializationStatus.Status.SUCCESS);
                ready = new ArrayList<>(waiting);
                waiting.clear();
            }
        }
        if (logListener != null && logLevel != LogLevel.NONE) {
            logListener.out(LogLevel.DEBUG, "SFMCSdk", "configure: " + status.getStatus(), null);
        }
        // In this stub the init listener and any waiting requestSdk callers run on the caller's
        // thread before configure returns. The SFMC SDK sets up its modules in the background and
        // calls them later.
        if (listener != null) listener.onInit(status);
        for (SFMCSdkReadyListener l : ready) l.ready(instance);
    }

    public static void requestSdk(SFMCSdkReadyListener listener) {
        SFMCSdk sdk;
        synchronized (SFMCSdk.class) {
            sdk = instance;
            if (sdk == null) {
                waiting.add(listener);
                return;
            }
        }
        listener.ready(sdk);
    }

    public void mp(PushModuleReadyListener listener) {
        listener.ready(pushModule);
    }
}
