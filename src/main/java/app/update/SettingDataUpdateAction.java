package app.update;

import app.web.AppLog;
import app.web.LogLevel2;

import app.auth2.ProgressReporter;

import android.app.Activity;

import com.lanretix.cs.newui.activty.MyauCordovaActivity;
import com.lanretix.cs.plugin.CVSendAppDataPluginLogic;

import app.navigation.AutoUpdateHandler;
import app.navigation.JsonParser;

import app.launch.AppLaunchController;

import app.ifaction.PageActionHandler;

import app.action.ActionContext;
import app.action.ActionType;
import app.action.ActionType2;

/**
 * Runs only when the Cordova plugin's current activity is a MyauCordovaActivity. It then queues a
 * sync-update request on that activity and returns the activity as the progress reporter.
 */
public final class SettingDataUpdateAction implements PageActionHandler {

    public final void setSource(app.ifaction.SettingDataUpdateAction source) {
        this.settingsSource = source;
    }
    private app.ifaction.SettingDataUpdateAction settingsSource;


    @Override
    public ProgressReporter action() {

        MyauCordovaActivity cordovaActivity = null;
        CVSendAppDataPluginLogic cvSendAppDataPluginLogic = CVSendAppDataPluginLogic.Companion.getInstance();
        // Each link in this chain may be null. A null link, or an activity of another type, makes
        // action() return null.
        CVSendAppDataPluginLogic.PluginCallback plugin = cvSendAppDataPluginLogic != null ? cvSendAppDataPluginLogic.getMPlugin() : null;
        Activity activity = plugin != null ? plugin.getActivity() : null;

        if (activity instanceof MyauCordovaActivity) {
            cordovaActivity = (MyauCordovaActivity) activity;
        }

        if (cordovaActivity != null) {
            AppLog.log("【アプリ起動】 SettingDataUpdateAction.action() 新UI、且つ資材ダウンロード実施、且つプロセスありなのでローディング画面表示");

            ActionContext source = this.settingsSource;
            // With no source set through setSource, no request is queued. The timing log and
            // unread-message logging still run, and the activity is still returned.
            if (source != null) {
                ActionRequest request = new ActionRequest(ActionType2.SyncAction, ActionType.SYNC_UPDATE_ACTION, source.getArguments(), cordovaActivity );
                request.setCallbackId(source.getCallbackId());
                request.setState(0);
                JsonParser.INSTANCE.parse(request);

                // The listener is added after parsing, so it sees only the request that parse has
                // already prepared.
                request.getListeners().add(AutoUpdateHandler.INSTANCE);
                request.setSource(source);

                cordovaActivity.setAutoUpdateSyncAction(request);
            }

            AppLog.logTiming("", "新UIアプリ起動時速度計測", LogLevel2.HALFWAY, null, false);

            AppLaunchController.Companion.logUnreadMessages(cordovaActivity);
            return cordovaActivity;
        }
        return null;
    }

    @Override
    public void cancel() {
        // 実装なし
    }
}
