package com.ls2022.oldphotos.util.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ls2022.oldphotos.JobTest;

import org.junit.Test;

public class DBHelperTest extends JobTest {

    /** Job 23: a user's free count in dbhelper_local.db: stored at "1", changed, read, removed. */
    @Test
    public void freeCountJob() {
        DBHelper dbHelper = new DBHelper(app);
        assertFalse(dbHelper.isExists("13800000000"));
        assertEquals("0", dbHelper.getCount("13800000000"));
        dbHelper.insert("13800000000");
        assertTrue(app.getDatabasePath("dbhelper_local.db").exists());
        assertTrue(dbHelper.isExists("13800000000"));
        assertEquals("1", dbHelper.getCount("13800000000"));
        dbHelper.updateFreeCount("13800000000", "3");
        assertEquals("3", new DBHelper(app).getCount("13800000000"));
        dbHelper.updateFreeCount("13900000000", "5");
        assertFalse(dbHelper.isExists("13900000000"));
        dbHelper.delete("1");
        assertFalse(dbHelper.isExists("13800000000"));
    }
}
