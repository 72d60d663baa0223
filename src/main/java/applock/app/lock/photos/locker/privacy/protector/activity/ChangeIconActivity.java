/*
 * Lets the user pick one of six components, which are named by suffixes of the package name.
 * Choosing one disables the previously enabled component and enables the new one through
 * PackageManager. The choice is kept in local settings under "localIndex", where -1 means the
 * SplashActivity component is the one currently enabled. The choices are shown in a two-column
 * grid by ChangeIconAdapter, which receives this activity.
 */
package applock.app.lock.photos.locker.privacy.protector.activity;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import applock.app.lock.photos.locker.privacy.protector.R;
import applock.app.lock.photos.locker.privacy.protector.adapter.ChangeIconAdapter;
import applock.app.lock.photos.locker.privacy.protector.util.SharedPrefsHelper;

import java.util.ArrayList;

public class ChangeIconActivity extends BaseDataActivity
{
    private RecyclerView iconList;
    private RecyclerView.Adapter adapter;
    private int selectedIndex;
    /**
     * List positions are the indices changeIcon accepts, 0 to 5. Any other index throws
     * IndexOutOfBoundsException from get.
     */
    private ArrayList<String> aliases = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_icon);
        initViews();
        setupIconList();
    }

    private void setupIconList()
    {
        adapter = new ChangeIconAdapter(this);
        iconList.setAdapter(adapter);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        iconList.setLayoutManager(layoutManager);

        // -1 is returned when no choice has been saved yet.
        selectedIndex = SharedPrefsHelper.getLocalSettingPrefs(this).getInt("localIndex", -1);

        aliases.add(".FirstActivity");
        aliases.add(".SecondActivity");
        aliases.add(".ThirdActivity");
        aliases.add(".FourActivity");
        aliases.add(".FiveActivity");
        aliases.add(".SixActivity");
    }

    private void initViews()
    {
        iconList = (RecyclerView) findViewById(R.id.change_app_icon_rv);
    }

    public void changeIcon(int index)
    {
        PackageManager pm = getApplicationContext().getPackageManager();
        Log.d("ChangeIcon", String.valueOf(selectedIndex));
        // Example: a stored -1 and index 2 disable package + ".activity.SplashActivity", enable
        // package + ".ThirdActivity" and save 2. A later call with index 0 then disables
        // ".ThirdActivity" and enables ".FirstActivity".
        if (selectedIndex == -1) {
            pm.setComponentEnabledSetting(new ComponentName(getBaseContext(),
                            getPackageName() + ".activity.SplashActivity"),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
        else {
            pm.setComponentEnabledSetting(new ComponentName(getBaseContext(),
                            getPackageName() + aliases.get(selectedIndex)),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
        // Disabling comes before enabling, so picking the current index again disables and then
        // re-enables the same component. DONT_KILL_APP keeps the app's process running through
        // both changes.
        pm.setComponentEnabledSetting(new ComponentName(getBaseContext(),
                        getPackageName() + aliases.get(index)),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
        selectedIndex = index;
        // apply saves asynchronously; the new index is already held in selectedIndex for any
        // further calls.
        SharedPrefsHelper.getLocalSettingPrefs(this).edit()
                .putInt("localIndex", selectedIndex)
                .apply();
    }
}
