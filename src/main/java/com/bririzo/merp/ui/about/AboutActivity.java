package com.bririzo.merp.ui.about;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.bririzo.merp.R;
import com.bririzo.merp.databinding.FragmentAboutMainBinding;
import com.bririzo.merp.ui.ErpBaseUserActivity;
import com.bririzo.merp.util.AnalyticsUtil;

import java.util.Arrays;
import java.util.List;

/**
 * About the app: its version, and the links to the vendor's site and privacy policy, which open in
 * the browser.
 */
public class AboutActivity extends ErpBaseUserActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setDisplayHomeEnabled(true);

        List<String> entries = Arrays.asList(
                getString(R.string.settings_summary_current_version, getString(R.string.versionName)),
                AnalyticsUtil.VENTOR_URL,
                AnalyticsUtil.VENTOR_PRIVACY_POLICY_URL);
        FragmentAboutMainBinding binding =
                FragmentAboutMainBinding.inflate(getLayoutInflater(), findViewById(R.id.id_about_content), true);
        binding.getRoot().setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, entries));
        binding.getRoot().setOnItemClickListener((parent, view, position, id) -> {
            // The first entry is the version; the others are links.
            if (position > 0) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(entries.get(position))));
            }
        });
    }
}
