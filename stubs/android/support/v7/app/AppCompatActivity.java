/*
 * Stand-in for appcompat's AppCompatActivity (appcompat-v7 is not served here). The screens use
 * only what support-v4's FragmentActivity gives, so it adds nothing.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * No action bar, unlike appcompat's.
 */
public class AppCompatActivity extends FragmentActivity {
}
