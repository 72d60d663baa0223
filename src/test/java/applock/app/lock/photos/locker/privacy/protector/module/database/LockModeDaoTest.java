/*
 * Checks that a lock mode survives a database round trip. Insert gives it an id, and an update
 * that drops one package from its list is saved. getAll then holds exactly one more row than
 * before, with the saved name, flag and list, and delete brings the count back. Counts are taken
 * relative to the rows already there, so rows left by other tests do not matter.
 */
package applock.app.lock.photos.locker.privacy.protector.module.database;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LockModeDaoTest {
    @Test
    public void lockModesAreStoredUpdatedAndDeleted() {
        AppDatabase.init(RuntimeEnvironment.getApplication());
        // Whatever the factory hands out for key 3 is cast to LockModeDao, so any other type fails
        // the test here with a cast error.
        LockModeDao dao = (LockModeDao) DaoFactory.getInstance().getDao(3);
        int before = dao.getAll().size();
        LockModeBean mode = new LockModeBean();
        mode.modeName = "Work";
        mode.isSelected = true;
        mode.lockList = new ArrayList<>(Arrays.asList("com.example.mail", "com.example.chat"));
        dao.insert(mode);
        assertTrue(mode.id > 0);

        mode.lockList.remove("com.example.chat");
        dao.update(mode);
        List<LockModeBean> all = dao.getAll();
        assertEquals(before + 1, all.size());
        // The new row is taken to be the last one getAll returns.
        LockModeBean stored = all.get(all.size() - 1);
        assertEquals("Work", stored.modeName);
        assertTrue(stored.isSelected);
        assertEquals(Arrays.asList("com.example.mail"), stored.lockList);

        dao.delete(stored);
        assertEquals(before, dao.getAll().size());
    }
}
