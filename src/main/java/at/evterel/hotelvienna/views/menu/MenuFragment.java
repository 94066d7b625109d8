package at.evterel.hotelvienna.views.menu;

import android.os.Bundle;
import android.util.Patterns;
import android.view.View;

import at.evterel.hotelvienna.model.FileEntry;
import at.evterel.hotelvienna.model.MealList;
import at.evterel.hotelvienna.model.MealCategoryList;
import at.evterel.hotelvienna.utils.ErrorMessages;
import at.evterel.hotelvienna.utils.LoadingDialog;
import at.evterel.hotelvienna.utils.cache.CacheManager;
import at.evterel.hotelvienna.views.meals.mealCategories.MealCategoriesView;
import at.evterel.hotelvienna.views.menu.list.MenuListView;
import at.evterel.hotelvienna.views.menu.pdf.MenuPdfView;

import app.widget.ToastHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts exactly one of three menu views in fragmentView: a PDF view, a category view or a plain
 * list. Switching clears and drops the others first, so their inflated layouts never stack in the
 * shared container.
 */
public class MenuFragment extends at.evterel.hotelvienna.views.EmptyFragment
{
    /**
     * Public flag; nothing in this class reads or sets it.
     */
    public boolean mealCategoriesShown = false;
    private MealCategoriesView mealCategoriesView = null;
    private MenuListView menuListView = null;
    private MenuPdfView pdfView = null;
    private LoadingDialog progressHelper = null;

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     *
     * private methods
     *
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    private void showMenu()
    {
        // With no cached meal categories nothing is shown here; onViewCreated starts that load instead.
        if (CacheManager.getInstance().getMealCategories() != null)
        {
            // several entries are shown as categories, a single one as a plain list
            if (CacheManager.getInstance().getMealCategories().size() > 1)
            {
                // Remove the other views before creating or refreshing this one. Each
                // clearContainer empties the whole shared container.
                if (this.pdfView != null)
                {
                    this.pdfView.clearContainer();
                    this.pdfView = null;
                }
                if (this.menuListView != null)
                {
                    this.menuListView.clearContainer();
                    this.menuListView = null;
                }
                if (this.mealCategoriesView == null)
                {
                    this.mealCategoriesView = new MealCategoriesView(getActivity(), fragmentView);
                }
                else
                {
                    // Reusing the view keeps its state. refresh re-inflates only if its layout is
                    // not in fragmentView.
                    this.mealCategoriesView.refresh(getActivity(), fragmentView);
                }
            }
            else
            {
                if (this.pdfView != null)
                {
                    this.pdfView.clearContainer();
                    this.pdfView = null;
                }
                if (this.mealCategoriesView != null)
                {
                    this.mealCategoriesView.clearContainer();
                    this.mealCategoriesView = null;
                }
                if (this.menuListView == null)
                {
                    this.menuListView = new MenuListView(getActivity(), fragmentView);
                }
                else
                {
                    this.menuListView.refresh(getActivity(), fragmentView);
                }
            }
        }
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     *
     * activity lifecycle
     *
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    @Override
    public void onViewCreated(@androidx.annotation.NonNull View view, @androidx.annotation.Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The guard avoids the exception EventBus throws on a second register when the view is
        // recreated without onStop running in between.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
        this.progressHelper = new LoadingDialog(getActivity());
        // Order of checks: meal categories first, then meals. Each missing set shows the dialog and
        // starts its load. The matching event handler continues the chain.
        if(CacheManager.getInstance().getMealCategories() != null && CacheManager.getInstance().getMealCategories().size() != 0)
        {
            // a single entry with a web URL is shown as a PDF
            if(CacheManager.getInstance().getMealCategories().size() == 1 && Patterns.WEB_URL.matcher(CacheManager.getInstance().getMealCategories().get(0).getPdf()).matches())
            {
                if (this.pdfView == null)
                {
                    this.pdfView = new MenuPdfView(getActivity(), fragmentView);
                }
                else
                {
                    this.pdfView.refresh(getActivity(), fragmentView);
                }
            }
            else
            {
                // The list and category views read meals, so they wait until meals are
                // cached.
                if (CacheManager.getInstance().getMealItems() != null && CacheManager.getInstance().getMealItems().size() != 0)
                {
                    showMenu();
                }
                else
                {
                    this.progressHelper.show();
                    CacheManager.getInstance().loadMealItems(getContext());
                }
            }
        }
        else
        {
            this.progressHelper.show();
            CacheManager.getInstance().loadMealCategories(getContext());
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Unregistering here pairs with the register in onStart. Events that arrive while
     * stopped are not delivered to this fragment.
     */
    @Override
    public void onStop()
    {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }
    }

    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     *
     * event callbacks
     *
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MealList list)
    {
        if (this.progressHelper != null && this.progressHelper.isShowing())
        {
            this.progressHelper.dismiss();
        }
        if (list != null)
        {
            // A code of "0" means the load succeeded. Any other code is an error code turned into
            // a toast message.
            if (list.code.equals("0"))
            {
                showMenu();
            }
            else
            {
                String msg = ErrorMessages.getErrorMessage(getContext(), list.code);
                ToastHelper.showTextShort(getContext(), msg);
            }
        }
    }

    /**
     * Handles the meal categories result. A single PDF URL entry switches to the PDF view. Otherwise
     * meals are loaded next, and their MealList event then calls showMenu.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MealCategoryList list)
    {
        if (list != null)
        {
            if (list.code.equals("0"))
            {
                // On success with null meal categories nothing happens, and any shown dialog stays
                // open.
                if(CacheManager.getInstance().getMealCategories() != null)
                {
                    if(CacheManager.getInstance().getMealCategories().size() == 1 && Patterns.WEB_URL.matcher(CacheManager.getInstance().getMealCategories().get(0).getPdf()).matches())
                    {
                        if (this.progressHelper != null && this.progressHelper.isShowing())
                        {
                            this.progressHelper.dismiss();
                        }
                        if (mealCategoriesView != null)
                        {
                            mealCategoriesView.clearContainer();
                            mealCategoriesView = null;
                        }
                        if (menuListView != null)
                        {
                            menuListView.clearContainer();
                            menuListView = null;
                        }
                        if (pdfView == null)
                        {
                            pdfView = new MenuPdfView(getActivity(), fragmentView);
                        }
                        else
                        {
                            pdfView.refresh(getActivity(), fragmentView);
                        }
                    }
                    else
                    {
                        CacheManager.getInstance().loadMealItems(getContext());
                    }
                }
            }
            else
            {
                if (this.progressHelper != null && this.progressHelper.isShowing())
                {
                    this.progressHelper.dismiss();
                }
                String msg = ErrorMessages.getErrorMessage(getContext(), list.code);
                ToastHelper.showTextShort(getContext(), msg);
            }
        }
    }

    /**
     * Delivers a downloaded PDF. With no PDF view present, the file is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FileEntry entry)
    {
        if(entry != null)
        {
            if(entry.code.equals("0"))
            {
                if(this.pdfView != null)
                {
                    this.pdfView.loadPdf(entry.file);
                }
            }
            else
            {
                String msg = ErrorMessages.getErrorMessage(getContext(), entry.code);
                ToastHelper.showTextShort(getContext(), msg);
            }
        }
    }
}
