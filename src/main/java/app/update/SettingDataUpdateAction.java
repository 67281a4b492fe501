/*
 * Finds the current activity through the plugin held by the CVSendAppDataPluginLogic singleton.
 * When that activity is a MyauCordovaActivity, it builds a SyncAction from the source given to
 * setSource, registers AutoUpdateController on the action's store, and hands the action to the
 * activity. It then logs a timing point, refreshes the chat badge and returns the activity as the
 * progress protocol. In every other case action returns null, and cancel does nothing.
 */
package app.update;

import app.web.AppLog;
import com.lanretix.auuqcommon.util.Measure;

import com.lanretix.auuqcommon.apputil.ProgressUpdateProtocol;
import com.lanretix.auuqcommon.flux.action.SettingDataUpdateActionDelegate;

import android.app.Activity;

import com.lanretix.cs.newui.activty.MyauCordovaActivity;
import com.lanretix.cs.plugin.CVSendAppDataPluginLogic;

import com.lanretix.cs.main.AutoUpdateController;

import com.lanretix.cs.common.logic.logics.ChatLogic;

import com.lanretix.auuqcommon.flux.base.ActionName;
import com.lanretix.auuqcommon.flux.base.ActionType;

public final class SettingDataUpdateAction implements SettingDataUpdateActionDelegate {

    public final void setSource(com.lanretix.auuqcommon.flux.action.SettingDataUpdateAction source) {
        this.settingsSource = source;
    }
    /**
     * Null until setSource is called; while null, action still returns the activity but creates no
     * SyncAction.
     */
    private com.lanretix.auuqcommon.flux.action.SettingDataUpdateAction settingsSource;


    @Override
    public ProgressUpdateProtocol action() {

        MyauCordovaActivity cordovaActivity = null;
        CVSendAppDataPluginLogic cvSendAppDataPluginLogic = CVSendAppDataPluginLogic.Companion.getInstance();
        // Each link in the chain is null-checked, so a missing logic instance, plugin or activity
        // ends in a null return.
        CVSendAppDataPluginLogic.PluginCallback plugin = cvSendAppDataPluginLogic != null ? cvSendAppDataPluginLogic.getMPlugin() : null;
        Activity activity = plugin != null ? plugin.getActivity() : null;

        // instanceof is false for null, so cordovaActivity stays null for a missing activity or
        // one of another type.
        if (activity instanceof MyauCordovaActivity) {
            cordovaActivity = (MyauCordovaActivity) activity;
        }

        if (cordovaActivity != null) {
            AppLog.log("【アプリ起動】 SettingDataUpdateAction.action() 新UI、且つ資材ダウンロード実施、且つプロセスありなのでローディング画面表示");

            com.lanretix.auuqcommon.flux.action.SettingDataUpdateAction source = this.settingsSource;
            if (source != null) {
                SyncAction request = new SyncAction(ActionType.SyncAction, ActionName.SYNC_UPDATE_ACTION, source.getTarget(), cordovaActivity );
                request.setScreenId(source.getScreenId());
                request.setAppStartProcessId(0);

                // The observer is added before the action is handed to the activity.
                request.storeInstance().addObserver(AutoUpdateController.INSTANCE);

                cordovaActivity.setAutoUpdateSyncAction(request);
            }

            AppLog.logTiming("", "新UIアプリ起動時速度計測", Measure.HALFWAY, null, false);

            ChatLogic.Companion.updateChatBadge(null);
            // The activity is returned as a ProgressUpdateProtocol, which the return type requires
            // MyauCordovaActivity to implement.
            return cordovaActivity;
        }
        return null;
    }

    @Override
    public void cancel() {
        // 実装なし
    }
}
