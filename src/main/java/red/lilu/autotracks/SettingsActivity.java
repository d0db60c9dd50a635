package red.lilu.autotracks;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * 设置：记录间隔，存在默认SharedPreferences中，由AmapTrackService读取
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
