/*
 * Builds the purchase screen. onCreateView inflates the layout inside the activity's
 * memoryManager.attempt call and passes a fallback Runnable that shows the unrecoverable
 * out-of-memory message. When the in-app handler reports a price, it goes on both purchase
 * buttons. The title and first paragraph come from App. Each purchase section then adds a header
 * view and optional body text to the sections container. Finally initTitleColor gives each header
 * its own hue, so it must run after initSections has added every header.
 */
package com.bravotec.paplib.ui;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravotec.gui.IconAndText;
import com.bravotec.paplib.App;
import com.bravotec.paplib.R;
import com.bravotec.util.Pair;
import com.bravotec.util.TypedFunction0;

import java.util.ArrayList;

public class FragmentPurchase extends Fragment {

    private static final String TAG = FragmentPurchase.class.toString();

    private ViewGroup scrollViewContent;
    /**
     * Container that receives the section views. It is assigned in onCreateView, so it is null
     * until then, and also when the layout has no R.id.sections view. initSections needs it to be
     * non-null.
     */
    private ViewGroup sections;
    private ArrayList<Pair<String,CheckBox>> links = new ArrayList<Pair<String,CheckBox>>();

    /**
     * Adds one IconAndText header per section, with side and bottom margins of standard_margin,
     * and then a TextView only when the section has content. A null array adds nothing. Title,
     * extra label and icon are each set only when present, so missing fields keep the header's
     * defaults.
     */
    protected void initSections(App.PurchaseSection[] purchaseSections) {
        if (purchaseSections != null) {
            for (final App.PurchaseSection section: purchaseSections) {
                IconAndText iconLabel = new IconAndText(getActivity());
                if (section.title != null)
                    iconLabel.setLabel(section.title);
                if (section.extraLabel != null)
                    iconLabel.setExtraLabel(section.extraLabel);
                // A resource id of 0 is never a valid resource, so it stands for "no icon".
                if (section.iconId != 0)
                    iconLabel.setIcon(section.iconId);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                int margin = getResources().getDimensionPixelSize(R.dimen.standard_margin);
                params.setMargins(margin,0,margin,margin);
                sections.addView(iconLabel, params);
                if (section.content != null) {
                    TextView content = new TextView(getActivity());
                    content.setText(section.content);
                    // getDimension already returns pixels, so the unit is PX. The default unit
                    // would scale the size a second time.
                    content.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.purchase_content_textSize));
                    content.setTextColor(getResources().getColor(R.color.purchase_text_color));
                    // A fresh params object is needed because the previous one is now owned by the
                    // header view. Changing its margins would also change the header's margins.
                    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    int margin2 = getResources().getDimensionPixelSize(R.dimen.large_horizontal_margin);
                    params.setMargins(margin2,0,margin2,margin2);
                    sections.addView(content, params);
                }
            }
        }
    }

    /**
     * Works in two passes over the children. The first counts IconAndText headers to size the hue
     * step. The second colors the headers in child order, starting from startColor's hue.
     * Saturation and value stay fixed. Content TextViews are skipped and do not advance the hue.
     */
    protected void initTitleColor(ViewGroup parent, int startColor) {
        int count = 0;
        for (int i=0;i<parent.getChildCount();++i) {
            if (parent.getChildAt(i) instanceof IconAndText) {
                count += 1;
            }
        }
        // With no headers there is nothing to color, so this returns before the division by count.
        if (count == 0) return;
        float hsv[] = new float[3];
        Color.colorToHSV(startColor, hsv);
        float hueInc = 0;
        if (count != 0) {
            // The full 360 degrees are spread over count steps. For example, 4 titles step by
            // 90 degrees: h, h+90, h+180, h+270, so every title gets a distinct hue.
            hueInc = 360.0f / (float)count;
        }
        for (int i=0;i<parent.getChildCount();++i) {
            View parentView = parent.getChildAt(i);
            if (parentView instanceof IconAndText) {
                int color = Color.HSVToColor(hsv);
                ((IconAndText) parentView).setBackgroundColor(color);
                hsv[0] += hueInc;
                // Keeps the hue within the 0..360 range used by HSVToColor. With at least one
                // title the step is at most 360, so one subtraction is enough.
                if (hsv[0] > 360) hsv[0] -= 360;
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // The cast assumes the fragment is hosted by a PapActivity, which supplies the app,
        // memoryManager, iapHandler and alert used below.
        final PapActivity activity = (PapActivity) getActivity();
        final App app = activity.getApp();
        return activity.memoryManager.attempt(new TypedFunction0<View>() {

                                                  @Override
                                                  public View eval() {
                                                      View view = inflater.inflate(R.layout.fragment_purchase_pro, container, false);

                                                      if (activity != null) {
                                                          String price = null;
                                                          // The price stays null when there is no iapHandler
                                                          // or getPrice returns nothing. In that case both
                                                          // buttons keep the text from the layout.
                                                          if (activity.iapHandler != null)
                                                              price = activity.iapHandler.getPrice(activity.getCurrentProSku());
                                                          if (price != null) {
                                                              Button purchaseButton = (Button) view.findViewById(R.id.pro_purchase_button);
                                                              // The label is rendered large with the price on a
                                                              // smaller second line. The second button gets the
                                                              // same text.
                                                              purchaseButton.setText(Html.fromHtml("<big>" + getString(R.string.purchase_button_text) + "</big><br><small>" + price + "</small>"));
                                                              Button purchaseButton2 = (Button) view.findViewById(R.id.pro_purchase_button2);
                                                              purchaseButton2.setText(Html.fromHtml("<big>" + getString(R.string.purchase_button_text) + "</big><br><small>" + price + "</small>"));
                                                          }
                                                      }

                                                      // Turn off bitmap filtering on the gradient drawables
                                                      ImageView gradient = (ImageView) view.findViewById(R.id.top_green_gradient);
                                                      // The gradient images are optional in the layout, so
                                                      // each is only touched when found.
                                                      if (gradient != null) gradient.getDrawable().setFilterBitmap(false);
                                                      gradient = (ImageView) view.findViewById(R.id.bottom_green_gradient);
                                                      if (gradient != null) gradient.getDrawable().setFilterBitmap(false);

                                                      ((TextView) view.findViewById(R.id.purchase_title)).setText(app.getPurchaseTitle());
                                                      ((TextView) view.findViewById(R.id.purchase_paragraph1)).setText(app.getPurchaseParagraph1());

                                                      // Must be assigned before initSections and
                                                      // initTitleColor, which both use this container.
                                                      sections = (ViewGroup) view.findViewById(R.id.sections);
                                                      if (sections != null) {
                                                          initSections(app.getPurchaseSections());
                                                          // Light green rgb(210,255,220) has hue of about
                                                          // 133.3. With 3 headers the step is 120, so the hues
                                                          // are 133.3, 253.3, then 373.3 wrapped to 13.3.
                                                          initTitleColor(sections, Color.rgb(210, 255, 220));
                                                      }

                                                      return view;
                                                  }
                                              },2,
                new Runnable() {
                    @Override
                    public void run() {
                        // Fallback passed to attempt, which shows the unrecoverable out-of-memory
                        // message.
                        activity.alert(getString(R.string.error_out_of_memory_unrecoverable));
                    }
                });

    }
}
