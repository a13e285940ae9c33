/*
 * Lets the user pick a city from a searchable, alphabetically indexed list and stores the choice
 * in OrderCreateUtil before finishing with RESULT_OK. onCreate shows a loading dialog and requests
 * the city list. Listeners are attached and adapters built only when the list arrives, so
 * filtering and the side bar depend on state set up in initData. Typing in the filter box runs
 * filterData, which hides the hot list while a keyword is present and pushes a sorted subset to
 * the sorted adapter. Item clicks read from whichever list the isShowFilterList flag says is on
 * screen.
 */
package com.welsavio.dzzc.surface;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welsavio.common.base.BaseFragmentActivity;
import com.welsavio.common.helper.DialogHelper;
import com.welsavio.common.helper.ResourcesHelper;
import com.welsavio.common.model.CityListResultModel;
import com.welsavio.common.model.CityModel;
import com.welsavio.common.model.transport.CityListHelper;
import com.welsavio.common.ui.citypicker.CharacterParser;
import com.welsavio.common.ui.citypicker.ClearEditText;
import com.welsavio.common.ui.citypicker.HotCityAdapter;
import com.welsavio.common.ui.citypicker.IndexComparator;
import com.welsavio.common.ui.citypicker.SideBar;
import com.welsavio.common.ui.citypicker.SortAdapter;
import com.welsavio.common.ui.commontitle.CommonTitleBar;
import com.welsavio.common.ui.component.UiHelper;
import com.welsavio.common.util.OrderCreateUtil;
import com.welsavio.common.util.TextUtil;
import com.welsavio.common.util.Utils;
import com.welsavio.dzzc.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 城市选择
 *
 */
public class CityPickerActivity extends BaseFragmentActivity {

    @ViewInject(id = R.id.common_title_bar)
    private CommonTitleBar titleBarView;
    @ViewInject(id = R.id.city_picker_current_city)
    private TextView currentCityTvw;
    @ViewInject(id = R.id.city_filter_edit)
    private ClearEditText cityFilterEdit;
    @ViewInject(id = R.id.city_filter_clear)
    private ImageView cityFilterClear;
    @ViewInject(id = R.id.city_scroll_view)
    private ScrollView cityScrollView;
    @ViewInject(id = R.id.hot_city_list)
    private ListView hotCityListView;
    @ViewInject(id = R.id.all_city_list)
    private ListView allCityListView;
    @ViewInject(id = R.id.city_filter_sidrbar)
    private SideBar cityFilterSideBar;

    /**
     * Created in initData; filterData uses it to match keywords against the spelling form of each
     * city name.
     */
    private CharacterParser characterParser;

    private List<CityModel> hotCityList;
    private List<CityModel> allCityList;
    /**
     * Holds the last result of filterData; when the keyword is empty it is the list returned by
     * getCityList itself.
     */
    private List<CityModel> filterCityList;

    private HotCityAdapter hotCityAdapter;
    private SortAdapter allCityadapter;

    private IndexComparator indexComparator;
    /**
     * True while a non-empty keyword is applied, telling the all-city click handler to index into
     * filterCityList instead of allCityList.
     */
    private boolean isShowFilterList = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_picker_activity);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setTitleBarDisplay();
        // Both callbacks remove the dialog; on failure nothing else runs, so the lists stay empty
        // and no listener is attached.
        DialogHelper.loadingDialog(this, ResourcesHelper.getString(R.string.requesting_city_list), true, null);
        CityListHelper.startCityListRequest(new CityListHelper.OnCityListGetLisenter() {

            @Override
            public void failedOrError(CityListResultModel theReturnModel) {
                DialogHelper.removeLoadingDialog();
            }

            @Override
            public void cityListGet() {
                DialogHelper.removeLoadingDialog();
                // Listeners go in before initData, but filterData needs characterParser and
                // indexComparator from initData; both calls run in this one callback, so the
                // filter is ready before the user can type.
                setListeners();
                initData();
            }
        }, true);

    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void setTitleBarDisplay() {
        titleBarView.setTitleBarType(CommonTitleBar.TitleBarType.commonTitle);
        titleBarView.setTitle(ResourcesHelper.getString(R.string.city_select));
        titleBarView.setTitleIbtClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void back() {
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    /**
     * Shows the located city when OrderCreateUtil has one, otherwise a hint, then binds both list
     * views to city lists from CityListHelper.
     */
    private void initData() {
        if (OrderCreateUtil.getInstance().getLocationCity() != null) {
            currentCityTvw.setText(OrderCreateUtil.getInstance().getLocationCity().getAreaName());
        } else {
            currentCityTvw.setText(ResourcesHelper.getString(R.string.city_select_current_city_hint));
        }

        indexComparator = new IndexComparator();
        characterParser = CharacterParser.getInstance();

        //热门城市适配器
        hotCityList = CityListHelper.getCityList();
        hotCityAdapter = new HotCityAdapter(this, hotCityList);
        hotCityListView.setAdapter(hotCityAdapter);

        //所有城市列表适配器
        allCityList = CityListHelper.getCityList();
        allCityadapter = new SortAdapter(this, allCityList);
        allCityListView.setAdapter(allCityadapter);

        // Both lists sit inside one ScrollView, so their heights are set from their children; the
        // side bar's scroll offsets below read rows laid out inside the list.
        UiHelper.setListViewHeightBasedOnChildren(hotCityListView);
        UiHelper.setListViewHeightBasedOnChildren(allCityListView);
    }

    /**
     * Keeps each city whose name contains the keywords or whose spelling from getSelling starts
     * with them; for example, keywords "ab" keep a city whose spelling begins "ab". An empty
     * keyword restores the full list and shows the hot list again.
     */
    private void filterData(String keyWords) {
        filterCityList = new ArrayList<CityModel>();
        List<CityModel> cityList = CityListHelper.getCityList();

        if (!TextUtils.isEmpty(keyWords)) {
            filterCityList.clear();
            for (CityModel city : cityList) {
                String str = city.getAreaName();
                if (str.indexOf(keyWords) != -1 || characterParser.getSelling(str).startsWith(keyWords)) {
                    filterCityList.add(city);
                }
            }

            UiHelper.hide(hotCityListView);
            isShowFilterList = true;
        } else {
            filterCityList = cityList;
            UiHelper.show(hotCityListView);
            isShowFilterList = false;
        }
        // Returns the scroll to the top of the hot list, so the user is not left far down a list
        // that just changed length.
        cityScrollView.scrollTo(0, hotCityListView.getTop());//重置滚动高度

        // Sorts in place every time, including the empty-keyword case where the list is the one
        // returned by getCityList.
        Collections.sort(filterCityList, indexComparator);
        if (allCityadapter != null) {
            allCityadapter.updateListView(filterCityList);
        }
    }

    private void setListeners() {
        cityFilterClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cityFilterEdit.setText("");
            }
        });

        cityFilterEdit.addTextChangedListener(new TextWatcher() {

            @Override
            @SuppressLint("DefaultLocale")
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                //当输入框里面的值为空，更新为全部列表
                String keyWords = s.toString().toLowerCase().trim();
                // Keywords are lowercased and trimmed first, so "  AB " filters as "ab", and
                // clearing the box reaches the empty branch of filterData.
                filterData(keyWords);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear button only while the box has text; clicking it sets empty text,
                // which fires onTextChanged and restores the full list.
                if (!TextUtil.isEmpty(s.toString())) {
                    UiHelper.show(cityFilterClear);
                } else {
                    UiHelper.hide(cityFilterClear);
                }
            }
        });

        cityFilterEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // The soft keyboard follows the focus of the filter box.
                    Utils.showInputMethod(CityPickerActivity.this, cityFilterEdit);
                } else {
                    Utils.hideInputMethod(CityPickerActivity.this, cityFilterEdit);
                }
            }
        });

        cityFilterSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String letter) {

                // A letter ending in "star" scrolls to the hot list; the code then still looks up
                // its first character as a section below.
                if (letter.endsWith("star")) {
                    int hotCityTop = hotCityListView.getTop();   //获取热门城市列表顶部位置

                    cityScrollView.scrollTo(0, hotCityTop);//滚动到热门选项

                }

                //该字母首次出现的位置
                if (allCityadapter != null) {
                    // getPositionForSection gives -1 when no city falls in that section, and the
                    // scroll is then left as it is.
                    int position = allCityadapter.getPositionForSection(letter.charAt(0));
                    if (position != -1) {
                        // The child's top is measured within the list, so the list's own top is
                        // added to get the offset inside the ScrollView.
                        int allCityItemHeight = allCityListView.getChildAt(position).getTop();

                        cityScrollView.scrollTo(0, allCityListView.getTop() + allCityItemHeight);//滚动到该字母位置
                    }
                }
            }
        });

        hotCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // filterData only hides and shows the hot list and never gives it new data, so
                // positions index hotCityList directly.
                CityModel cityModel = hotCityList.get(position);
                OrderCreateUtil.getInstance().setSlectCity(cityModel);

                // The chosen city travels through OrderCreateUtil, so the result intent carries no
                // data.
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });

        allCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CityModel cityModel;
                // Must agree with what the sorted adapter last received: filterCityList after a
                // keyword, allCityList otherwise.
                if (isShowFilterList) {
                    cityModel = filterCityList.get(position);
                } else {
                    cityModel = allCityList.get(position);
                }
                OrderCreateUtil.getInstance().setSlectCity(cityModel);

                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
    }

}
