// Stand-in for JPush's InstrumentedActivity (the push SDK needs the vendor's cloud): a plain Activity.
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
