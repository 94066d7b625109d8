/*
 * Lists the meals of one category, chosen by the "position" extra, which indexes the CacheManager
 * meal category list. onCreate reads that index, looks up the category and sets its title as the
 * toolbar subtitle, then finds and configures the RecyclerView and fills it. buildMealList needs
 * category to be set and updateAdapter needs recyclerView to be found, so this order in onCreate
 * must hold.
 */
package at.evterel.hotelvienna.views.meals.mealCategories;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.widget.DividerItemDecoration;
import app.util.DisplayUtils;

import at.evterel.hotelvienna.R;
import at.evterel.hotelvienna.adapters.MealsAdapter;
import at.evterel.hotelvienna.items.MealListItem;
import at.evterel.hotelvienna.json.InvoiceSummary;
import at.evterel.hotelvienna.json.MealItem;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.ToolbarActivity;

import java.util.ArrayList;

public class MealsActivity extends ToolbarActivity {
    private RecyclerView recyclerView = null;
    private LinearLayoutManager layoutManager = null;
    private MealsAdapter adapter = null;
    private ArrayList<MealListItem> meals = null;
    /**
     * Index into the cached meal categories; 0 when the intent carries no extra.
     */
    private int position = 0;
    private InvoiceSummary category = null;

    private void findRecyclerView() {
        this.recyclerView = (RecyclerView) findViewById(R.id.view_meals_recycler_view);
    }

    // Collects the meals belonging to the selected category.
    private ArrayList<MealListItem> buildMealList() {
        ArrayList<MealListItem> result = new ArrayList<>();
        int nrOfMeals = CacheManager.getInstance().getMealItems().size();
        for (int i = 0; i < nrOfMeals; i++) {
            MealItem meal = CacheManager.getInstance().getMealItems().get(i);
            String mealId = meal.getMealCategoryId();
            // A meal belongs here when its category id equals this category's id; each item keeps
            // i, the meal's index in the cached meal list.
            if (category.getId().equals(mealId)) {
                String catTitle = category.getTitle();
                MealListItem item = new MealListItem(i, meal.getTitle(), meal.getImage(), catTitle, meal.getPrice(), meal.getDescription());
                result.add(item);
            }
        }
        return result;
    }

    private void updateAdapter() {
        meals = buildMealList();
        // When the adapter exists and is attached, only its meals are replaced; otherwise the
        // existing or a new adapter is attached.
        if (adapter != null && recyclerView.getAdapter() != null) {
            adapter.setMeals(meals);
        } else {
            if (adapter == null) {
                adapter = new MealsAdapter(getApplicationContext(), meals);
            }
            recyclerView.setAdapter(adapter);
        }
    }

    private void setupRecyclerView() {
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // 10 dp converted to pixels and truncated to int, used as the divider spacing.
        int spacing = (int) DisplayUtils.dpToPx(getApplicationContext(), 10.0F);
        recyclerView.addItemDecoration(new DividerItemDecoration(spacing));

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected String getToolbarTitle() {
        return getString(R.string.str_meals);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_meals;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // With no intent nothing is set up and the screen stays empty.
        if (intent != null) {
            position = intent.getIntExtra("position", 0);
            category = CacheManager.getInstance().getMealCategories().get(position);
            toolbar.withSubtitle(category.getTitle());
            findRecyclerView();
            setupRecyclerView();
            updateAdapter();
        }
    }

}
