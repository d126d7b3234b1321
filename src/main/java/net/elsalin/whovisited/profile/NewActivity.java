/*
 * An activity that only calls the base onCreate and sets no content view.
 */
package net.elsalin.whovisited.profile;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class NewActivity extends Activity {
    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }
}
