package com.wellerix.dcsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Catalogue, schemes, rewards, target and company settings (issue 4). */
public class CatalogueTest extends AppTest {
    static final List<Class<? extends Activity>> DASH = List.of(Dashboard_salesrep.class, Dashboard_dist.class,
            Dashboard_dealer.class, Dashboard_promoter.class, Dashboard_ss.class);

    @Before
    public void sdCard() {
        // the catalogue keeps product images on the SD card and refuses to run without one
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void catalogueOfEachModuleWithPriceListRefreshAndDetail() {
        String[] mrp = {"118", "118", "120", "120", "118"}, dlr = {"98", "98", "100", "100", "98"}; // price list 1, or none
        for (int m = SALESREP; m <= SS; m++) {
            Activity d = loginAs(m, DASH.get(m));
            new DBAdapter(d).open().cat_insert("9", "Left over", "");
            click(d, R.id.products);
            Cat cat = next(d, Cat.class);
            assertTrue(loaded(cat).contains("Left over"));
            assertEquals("[Beverages, Snacks]", refresh(cat).toString());
            pick(cat, 0);
            Subcat sub = next(cat, Subcat.class);
            loaded(sub);
            assertEquals("[Tea, Coffee]", refresh(sub).toString());
            pick(sub, 0);
            Subcatproducts sp = next(sub, Subcatproducts.class);
            loaded(sp);
            assertEquals("[Green Tea (SKU - GT100), Masala Chai (SKU - MC250)]", refresh(sp).toString());
            pick(sp, 0);
            ProductDetail pd = next(sp, ProductDetail.class);
            assertEquals("Green Tea", text(pd, R.id.name));
            assertEquals("MRP : " + mrp[m] + "\nDealer Price: " + dlr[m], text(pd, R.id.price));
            assertEquals("Size :100 g\nColor : Green\nUnits of Packing : Box\nDescription : Whole leaf green tea from Assam gardens",
                    text(pd, R.id.desc));
            assertEquals(16, imageWidth(pd, R.id.image)); // the stand-in's 32px PNG, sampled by 2
        }
    }

    @Test
    public void schemesOfEachModuleAndAProductsSeeSchemeButton() {
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        click(d, R.id.schemes);
        Schemes first = next(d, Schemes.class);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please download product catalog first", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        products(next(first, Cat.class));
        for (int m : new int[] {SALESREP, DIST, DEALER, SS}) {
            Activity dash = loginAs(m, DASH.get(m));
            click(dash, R.id.schemes);
            Schemes s = next(dash, Schemes.class);
            loaded(s);
            if (m != SALESREP) refresh(s); // cached by the first login: download with this module's URL
            assertEquals("Chai Festival On Masala Chai", rows(s).get(0));
            pick(s, 0);
            SchemeDetail sd = next(s, SchemeDetail.class);
            assertEquals("Masala Chai", text(sd, R.id.name));
            assertEquals("Scheme: Chai Festival", text(sd, R.id.person));
            assertEquals("Note:Buy 10 Masala Chai, get 1 free", text(sd, R.id.status));
        }
        Activity dash = loginAs(SS, Dashboard_ss.class);
        click(dash, R.id.products);
        Subcatproducts sp = products(next(dash, Cat.class));
        pick(sp, 1);
        ProductDetail pd = next(sp, ProductDetail.class);
        assertEquals("Chai Festival", text(pd, R.id.scheme));
        click(pd, R.id.seescheme);
        SchemeDetail sd = next(pd, SchemeDetail.class);
        assertEquals("Scheme starts on: 01-01-2024", text(sd, R.id.no));
        assertEquals("Scheme ends on: 31-12-2030", text(sd, R.id.email));
    }

    @Test
    public void rewardsOfEachModuleAndDetail() {
        for (int m : new int[] {SALESREP, DIST, DEALER}) {
            Activity d = loginAs(m, DASH.get(m));
            click(d, R.id.rewards);
            Rewards r = next(d, Rewards.class);
            loaded(r);
            if (m != SALESREP) refresh(r);
            assertEquals("[Gold Dealer on Target Amount 50000, Quarter Star on Target Amount 15000]", rows(r).toString());
            pick(r, 1);
            SchemeDetail sd = next(r, SchemeDetail.class);
            assertEquals("Quarter Star", text(sd, R.id.name));
            assertEquals("Discount Percentage: 1", text(sd, R.id.no));
            assertEquals("Target Amount: 15000", text(sd, R.id.email));
            assertEquals("End date: 2030-06-30", text(sd, R.id.status));
        }
    }

    /** Targets are downloaded though schemes are cached, and shown again from the phone by category name. */
    @Test
    public void targetOfSalesRepDownloadedThenShownFromPhone() {
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        click(d, R.id.products);
        products(next(d, Cat.class));
        click(d, R.id.schemes);
        loaded(next(d, Schemes.class));
        for (int i = 0; i < 2; i++) {
            click(d, R.id.target);
            Target t = next(d, Target.class);
            assertEquals("[Beverages Quantity-500, Snacks Quantity-300]", loaded(t).toString());
        }
    }

    @Test
    public void companySettingsWithLogoThenFromPhone() {
        Dashboard_salesrep d = loginAs(SALESREP, Dashboard_salesrep.class);
        for (int i = 0; i < 2; i++) {
            click(d, R.id.settings);
            Settings s = next(d, Settings.class);
            await(() -> text(s, R.id.company).length() > 0);
            assertEquals("Wellerix Foods", text(s, R.id.company));
            assertEquals("12 Market Road, Pune", text(s, R.id.address));
            assertEquals("02055501000", text(s, R.id.phno));
            assertEquals("Currency - INR", text(s, R.id.currency));
            assertEquals(16, imageWidth(s, R.id.logo));
        }
    }

    /** Opens the first category and its first subcategory; returns the loaded product list. */
    static Subcatproducts products(Cat cat) {
        loaded(cat);
        pick(cat, 0);
        Subcat sub = next(cat, Subcat.class);
        loaded(sub);
        pick(sub, 0);
        Subcatproducts sp = next(sub, Subcatproducts.class);
        loaded(sp);
        return sp;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int imageWidth(Activity a, int id) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap().getWidth();
    }

    /** Waits for the screen's list and returns the first line of each row. */
    static List<String> loaded(Activity a) {
        ListView l = a.findViewById(R.id.listView1);
        await(() -> l.getAdapter() != null);
        return rows(a);
    }

    static List<String> rows(Activity a) {
        ListView l = a.findViewById(R.id.listView1);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++)
            r.add(((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.name)).getText().toString());
        return r;
    }

    static void pick(Activity a, int pos) {
        ((ListView) a.findViewById(R.id.listView1)).performItemClick(null, pos, pos);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Menu refresh, then waits for the list to be set again. */
    static List<String> refresh(Activity a) {
        ListView l = a.findViewById(R.id.listView1);
        Adapter before = l.getAdapter();
        ((SherlockActivity) a).onOptionsItemSelected(new ActionMenuItem(a, 0, R.id.menu_refresh, 0, 0, "Refresh"));
        await(() -> l.getAdapter() != before);
        return rows(a);
    }
}
