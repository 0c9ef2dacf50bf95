/*
 * Fills two labels from format templates, then starts a web flow through TKOpenPluginManager, but
 * only after the user taps the floating button and then the action on the Snackbar it shows.
 */
package jalvirex.websdk;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.jalvirex.fxc.open.base.common.TKOpenPluginManager;

import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    TextView tvBroker, tvThird;

    /**
     * Each template has one %s, and onCreate fills both with fixed text, so the labels never show
     * live values.
     */
    String targetBroker = "目标券商: %s";
    String targetThird = "对接三方: %s";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or the lookups return null and setText
        // throws.
        setContentView(R.layout.websdk_activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        tvBroker = findViewById(R.id.textView3);
        tvThird = findViewById(R.id.textView);

        tvBroker.setText(String.format(Locale.getDefault(),targetBroker,"未知"));
        tvThird.setText(String.format(Locale.getDefault(), targetThird, "com.xxx.xxx [未知]"));

        FloatingActionButton fab = findViewById(R.id.fab);
        // The button itself only shows the Snackbar; the Snackbar's action calls startOpen.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "启动sdk", Snackbar.LENGTH_LONG)
                        .setAction("Action Go!", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startOpen();
                            }
                        }).show();
            }
        });
    }

    private void startOpen(){
        String url = "http://203.0.113.10:8090/m/open/views/account/index.html";
        // Passes this activity as the context and null as the third argument.
        TKOpenPluginManager.start(this, url, null);
    }
}
