package com.wellerix.dcsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;

public class LoginTest extends AppTest {
    @Test
    public void salesRepLogsInToDashboard() {
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        assertEquals("Wellerix Foods (Sales Rep)", d.getSupportActionBar().getSubtitle());
        DBAdapter db = new DBAdapter(d).open();
        Cursor c = db.fetchAllEmp();
        assertTrue(c.moveToFirst());
        assertEquals("1", c.getString(c.getColumnIndex("empid")));
    }
}
