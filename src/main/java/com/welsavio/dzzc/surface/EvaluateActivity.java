/*
 * Shows a driver's profile from intent extras and lets the user rate the trip and send a text
 * review for an order. The rating bar drives a description line picked from star_describe_array.
 * submitEvaluate sends the order id, the whole-star rating and the text through CommonRequest. A
 * successful send sets isEvaluated, and back() then returns RESULT_OK so the caller can tell a
 * review was sent; any other exit finishes without a result.
 */
package com.welsavio.dzzc.surface;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.welsavio.common.base.BaseFragmentActivity;
import com.welsavio.common.helper.DialogHelper;
import com.welsavio.common.helper.ResourcesHelper;
import com.welsavio.common.helper.ToastHelper;
import com.welsavio.common.model.EvaluateReslutModel;
import com.welsavio.common.net.CommonRequest;
import com.welsavio.common.net.ResponseListener;
import com.welsavio.common.ui.commontitle.CommonTitleBar;
import com.welsavio.common.ui.component.FiveStar;
import com.welsavio.dzzc.R;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 评价
 *
 */
public class EvaluateActivity extends BaseFragmentActivity {

    @ViewInject(id = R.id.common_title_bar)
    private CommonTitleBar titleBarView;

    @ViewInject(id = R.id.evaluate_driver_name)
    private TextView driverName;
    @ViewInject(id = R.id.evaluate_car_info)
    private TextView carInfo;
    @ViewInject(id = R.id.evaluate_order_count)
    private TextView orderCount;
    @ViewInject(id = R.id.evaluate_driver_star)
    private FiveStar driverStar;
    @ViewInject(id = R.id.evaluate_driver_call)
    private ImageView driverCall;
    @ViewInject(id = R.id.star_describe_tvw)
    private TextView starDescribe;
    @ViewInject(id = R.id.star_level_rtb)
    private RatingBar starLevel;

    @ViewInject(id = R.id.evaluate_content_edt)
    private EditText evaluateContent;
    @ViewInject(id = R.id.evaluate_submit_tvw, click = "submitEvaluate")
    private TextView evaluateSubmit;

    /**
     * Defaults to 0 when the extra is missing, and submitEvaluate then ignores the click.
     */
    private int orderId;
    /**
     * Read in onCreate and indexed by rating minus one, so it must hold at least five entries.
     */
    private String[] starDescribeArray;
    private String driverMobile;
    /**
     * Set only after the server confirms the evaluation; back() reads it to decide whether to
     * report RESULT_OK.
     */
    private boolean isEvaluated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.evaluate_activity);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setTitleBarDisplay();

        Intent evaluateIntent = getIntent();
        orderId = evaluateIntent.getIntExtra("com.welsavio.dzzc.intent.orderDetail_OrderId", 0);
        driverMobile = evaluateIntent.getStringExtra("com.welsavio.dzzc.intent.orderDetail_DriverMobile");

        driverName.setText(evaluateIntent.getStringExtra("com.welsavio.dzzc.intent.orderDetail_DriverName"));
        carInfo.setText(evaluateIntent.getStringExtra("com.welsavio.dzzc.intent.orderDetail_CarNo"));
        orderCount.setText(String.format(ResourcesHelper.getString(R.string.driver_profile_order_count),
                String.valueOf(evaluateIntent.getIntExtra("com.welsavio.dzzc.intent.orderDetail_DriverOrderCount", 0))));
        // A missing rating extra falls back to 0.
        driverStar.setLevel(evaluateIntent.getDoubleExtra("com.welsavio.dzzc.intent.orderDetail_DriverEvalStr", 0));

        driverCall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hands the number to whatever handles a tel: URI with ACTION_VIEW, which shows it
                // rather than placing the call directly.
                Intent phoneIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + driverMobile));
                startActivity(phoneIntent);
            }
        });

        starDescribeArray = ResourcesHelper.getStringArray(R.array.star_describe_array);
        // Sets the description for the rating bar's starting value before any change event
        // arrives.
        float currentRating = starLevel.getRating();
        if (currentRating <= 0) {
            starDescribe.setText(starDescribeArray[0]);
        } else if (currentRating > 5) {
            starDescribe.setText(starDescribeArray[4]);
        } else {
            // Fractions are dropped: a rating of 3.5 gives index (int) 2.5 = 2, the third
            // description.
            starDescribe.setText(starDescribeArray[(int) (currentRating - 1)]);
        }

        starLevel.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (rating <= 0) {
                    // A rating of zero is pushed back up to one star, so the bar does not rest at
                    // zero and the first description matches it.
                    starLevel.setRating(1);
                    starDescribe.setText(starDescribeArray[0]);
                } else if (rating > 5) {
                    starDescribe.setText(starDescribeArray[4]);
                } else {
                    starDescribe.setText(starDescribeArray[(int) (rating - 1)]);
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        if (isEvaluated) {
            setResult(RESULT_OK, new Intent());
        }

        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    private void setTitleBarDisplay() {
        titleBarView.setTitleBarType(CommonTitleBar.TitleBarType.commonTitle);
        titleBarView.setTitle(ResourcesHelper.getString(R.string.evaluate_title));
        titleBarView.setTitleIbtClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * 提交评价
     */
    public void submitEvaluate(View clickedView) {
        // Without a positive order id the click does nothing.
        if (orderId > 0) {
            //提交评价中
            evaluateSubmit.setEnabled(false);
            evaluateSubmit.setText(R.string.eva_waiting_txt);
            DialogHelper.loadingDialog(this, ResourcesHelper.getString(R.string.eva_waiting_loading), true, null);
            CommonRequest.sendEvaluate(new ResponseListener<EvaluateReslutModel>() {

                        @Override
                        public void onFail(EvaluateReslutModel theReturnModel) {
                            DialogHelper.removeLoadingDialog();
                            // onFail shows the server's own message, while a false result in
                            // onFinish shows a fixed failure text.
                            ToastHelper.showShortInfo(theReturnModel.getMessage());
                            evaluateSubmit.setEnabled(true);
                            evaluateSubmit.setText(R.string.evaluate_confirm_txt);
                        }

                        @Override
                        public void onFinish(EvaluateReslutModel theReturnModel) {
                            DialogHelper.removeLoadingDialog();
                            if (theReturnModel.getResult()) {
                                isEvaluated = true;
                                ToastHelper.showShortInfo(R.string.eva_send_succeed);
                                back();
                            } else {
                                ToastHelper.showShortInfo(R.string.eva_send_failed);
                                evaluateSubmit.setEnabled(true);
                                evaluateSubmit.setText(R.string.evaluate_confirm_txt);
                            }
                        }
                    },
                    orderId, (int) starLevel.getRating(), evaluateContent.getText().toString());
        }
    }


}
