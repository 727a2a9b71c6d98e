package com.zenvolio.mobilemd.ui2.cards.appcollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zenvolio.mobilemd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.launcher.AppGroupDescriptor;
import app.launcher.AppGroupManager;
import app.launcher.CollectionRepository;
import app.launcher.ComponentFactory;
import app.launcher.EcaAlertFlowTest;

@RunWith(RobolectricTestRunner.class)
public class CollectionCreateTest {

    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView && v.isShown()) {
            b.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    @Test
    public void createdCollectionIsStoredAndShownAsCard() throws Exception {
        EcaAlertFlowTest.startedApp();
        Activity catalog = Robolectric.buildActivity(ExprCatalogActivity.class, new Intent()).setup().get();
        catalog.findViewById(R.id.card_title_view).performClick();
        ((EditText) catalog.findViewById(R.id.new_expression_name)).setText("Reading");
        GridView icons = (GridView) catalog.findViewById(R.id.collection_image_grid_view_id);
        View first = icons.getAdapter().getView(0, null, icons);
        icons.performItemClick(first, 0, 0);
        catalog.findViewById(R.id.add_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(catalog.isFinishing());

        boolean stored = false;
        for (AppGroupDescriptor d : ComponentFactory.getComponent(AppGroupManager.class).getCustomDescriptors()) {
            stored |= "Reading".equals(d.getGroupName()) && d.getGroupType() == AppGroupDescriptor.GroupType.UserDefined;
        }
        assertTrue(stored);

        Activity edit = Robolectric.buildActivity(AllCollectionsActivity.class,
                new Intent().putExtra("groupName", "Reading")).setup().get();
        ShadowLooper.idleMainLooper();
        ViewGroup holder = (ViewGroup) edit.findViewById(R.id.card_holder_id);
        assertEquals(1, holder.getChildCount());
        assertEquals("Reading", ((TextView) holder.getChildAt(0).findViewById(R.id.card_title_id)).getText().toString());
    }

    @Test
    public void nameAndIconAreRequiredAndNamesAreUnique() throws Exception {
        EcaAlertFlowTest.startedApp();
        AppGroupManager groups = ComponentFactory.getComponent(AppGroupManager.class);
        ComponentFactory.getComponent(CollectionRepository.class).createCollection(
                new AppGroupDescriptor("Taken", null, AppGroupDescriptor.GroupType.UserDefined), null);
        int before = groups.getCustomDescriptors().size();
        Activity catalog = Robolectric.buildActivity(ExprCatalogActivity.class, new Intent()).setup().get();
        catalog.findViewById(R.id.card_title_view).performClick();
        GridView icons = (GridView) catalog.findViewById(R.id.collection_image_grid_view_id);
        EditText name = (EditText) catalog.findViewById(R.id.new_expression_name);

        String[] expected = {"collection_name_warning", "collection_icon_error", "collection_name_error"};
        for (int step = 0; step < 3; step++) {
            name.setText(step == 0 ? "" : "Taken");
            if (step == 2) {
                icons.performItemClick(icons.getAdapter().getView(0, null, icons), 0, 0);
            }
            catalog.findViewById(R.id.add_button).performClick();
            ShadowLooper.idleMainLooper();
            int res = catalog.getResources().getIdentifier(expected[step], "string", catalog.getPackageName());
            assertTrue(expected[step], texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                    .contains(catalog.getString(res)));
            ShadowDialog.getLatestDialog().dismiss();
        }
        assertEquals(before, groups.getCustomDescriptors().size());
        assertTrue(!catalog.isFinishing());
    }
}
