/*
 * Prompt listener for deleting the logs from the main screen. Only the Ok button acts: it logs the
 * result of the delete, shows a toast and closes the prompt. Any other button leaves the prompt
 * open, and the content view is left unchanged.
 */
package unnamed;

import android.util.Log;
import android.widget.TextView;

import com.renberio.camtechfpv.MainActivity;
import com.aldeza.fldpublic.lxApplication;
import com.aldeza.fldpublic.myview.PromptButton;
import com.aldeza.fldpublic.myview.PromptListener;
import com.aldeza.fldpublic.myview.lxPromitView;
import com.tools.lgUtil;

/**
 * Asks for confirmation, then deletes the log files under lxApplication.logFilePath.
 */
public class LogDeleteListener implements PromptListener {
    final MainActivity activity;

    public LogDeleteListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onButtonClick(lxPromitView lxpromitview, PromptButton promptResult) {
        if (promptResult == PromptButton.Ok) {
            Log.d("MainActivity", "删除日志文件: " + FileUtil.delete(lxApplication.logFilePath));
            lgUtil.showToast(this.activity, "已删除");
            lxpromitview.dismiss();
        }
    }

    @Override
    public void onContentView(lxPromitView lxpromitview, TextView textView) {
    }
}
