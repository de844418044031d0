package unnamed;

import android.util.Log;
import android.widget.TextView;

import com.renberio.camtechfpv.MainActivity;
import com.renberio.camtechfpv.MyApplication;
import com.renberio.camtechfpv.myview.lxPromitView;

/**
 * Asks for confirmation, then deletes the log files under MyApplication.filePath.
 */
public class LogDeleteListener implements PromptListener {
    final MainActivity activity;

    public LogDeleteListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onPromptResult(lxPromitView lxpromitview, PromptResult promptResult) {
        // Only Ok deletes, shows the toast and dismisses; any other result leaves the prompt open.
        if (promptResult == PromptResult.Ok) {
            Log.d("MainActivity", "删除日志文件: " + FileUtil.deleteLogFiles(MyApplication.filePath));
            LayoutUtil.showToast(this.activity, "已删除");
            lxpromitview.dismiss();
        }
    }

    @Override
    public void onPromptShown(lxPromitView lxpromitview, TextView textView) {
    }
}
