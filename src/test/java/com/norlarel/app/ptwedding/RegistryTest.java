/*
 * Checks that RegistryActivity lays out one button per registry link held in User, and that a
 * button opens its link with ACTION_VIEW. The registry set by guestSignedIn comes first, then the
 * two added here, so the table has three rows.
 */
package com.norlarel.app.ptwedding;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;

import org.junit.Test;

/** A button per registry, named after its domain. */
public class RegistryTest extends ScreenTest {

    @Test
    public void registryButtonsOpenTheirLinks() {
        seedEvent();
        guestSignedIn(false);
        User.getInstance().getRegistries().add("https://gifts.example.org/ann");
        User.getInstance().getRegistries().add("gifts.example.org/ben");
        RegistryActivity registry = start(RegistryActivity.class);
        TableLayout table = registry.findViewById(R.id.registryTable);

        assertEquals(3, table.getChildCount());
        Button shop = (Button) ((TableRow) table.getChildAt(0)).getChildAt(0);
        assertEquals("shop", shop.getText().toString());
        assertEquals("gifts.example", ((Button) ((TableRow) table.getChildAt(1)).getChildAt(0)).getText().toString());
        assertEquals("a link that is not parsed shows as it is", "gifts.example.org/ben",
                ((Button) ((TableRow) table.getChildAt(2)).getChildAt(0)).getText().toString());
        // The intent's data is the registry URL itself, not the button's label.
        shop.performClick();
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://www.shop.example/list", open.getDataString());
    }
}
