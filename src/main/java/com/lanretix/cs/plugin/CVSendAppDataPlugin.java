/*
 * Cordova plugin that sends every call, whatever its action string, first to shared app-data logic
 * and then to plugin-specific logic; a static method forwards result strings to the shared logic's
 * companion.
 */
package com.lanretix.cs.plugin;

import com.lanretix.auuqcommon.plugin.CVCommonSendAppDataPluginLogic;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class CVSendAppDataPlugin extends CordovaPlugin {

    public static void sendCallBackResult(String result) {
        CVCommonSendAppDataPluginLogic.Companion.sendCallBackResult(result);
    }

    private final CVCommonSendAppDataPluginLogic mCommonLogic;

    public CVSendAppDataPlugin(){
        // These lambdas read the cordova field only when invoked, not while the constructor runs.
        mLogic = new CVSendAppDataPluginLogic(() -> cordova.getActivity());
        mCommonLogic = new CVCommonSendAppDataPluginLogic(() -> cordova.getActivity());
    }

    @Override
    public boolean execute(
            String action,
            JSONArray args,
            CallbackContext callbackContext) throws JSONException {

        // A true result from the shared logic ends handling, so the specific logic never sees that
        // call.
        if(mCommonLogic.execute(args, callbackContext)){
            return true;
        }

        return mLogic.execute(args, callbackContext);
    }
    private CVSendAppDataPluginLogic mLogic;
}
