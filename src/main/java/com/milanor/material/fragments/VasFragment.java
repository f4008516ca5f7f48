/*
 * Shows an in-app purchase screen made of four cards: a purchase card, a list of products, the
 * latest purchase and an error message. On each resume it shows the purchase card and opens a
 * BillingConnection built with a BillingFragmentHandler that holds this fragment. The public show
 * methods then switch which card is visible, and tapping a listed product asks that same
 * connection to launch a purchase. On pause the connection is disconnected and set to null, so
 * taps do nothing until the next resume opens a new one.
 */
package com.milanor.material.fragments;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milanor.material.Foundations;
import com.milanor.material.R;
import com.milanor.material.helpers.BillingConnection;
import com.milanor.material.helpers.BillingFragmentHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class VasFragment extends Fragment {

	/**
	 * Members
	 */
	private View rootView;

	/**
	 * Debug
	 */
	private boolean debugMode = false;

	/**
	 * SKUs List
	 */
	private ArrayList<String> skus;
	
	/**
	 * Views
	 */
	private CardView purchaseCard, transactionsCard, purchasedCard, errorCard;

    /**
     * Flag for suppressing animations
     */
    private boolean suppressAnimations = false;
	
	/**
	 * Billing Connection
	 */
	private BillingConnection billingTask = null;
	
	/**
	 * Show purchase Card
	 */
	private void showPurchaseCard() {
		purchaseCard.setVisibility(View.GONE);
		purchasedCard.setVisibility(View.GONE);
		transactionsCard.setVisibility(View.GONE);
		errorCard.setVisibility(View.GONE);

		purchaseCard.setVisibility(View.VISIBLE);

        if (!suppressAnimations) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.karn_pushupin);
            animation.setStartOffset(400); // Delay animation by 400ms
            purchaseCard.startAnimation(animation);
        }
	}

	/**
	 * Show error message
	 */
	public final void showErrorMessage(String message) {
		((TextView)errorCard.findViewById(R.id.vas_errormsg)).setText(message);
		
		transactionsCard.setVisibility(View.GONE);
		purchasedCard.setVisibility(View.GONE);
		
		errorCard.setVisibility(View.VISIBLE);

        if (!suppressAnimations) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.karn_pushupin);
            animation.setStartOffset(400); // Delay animation by 400ms
            errorCard.startAnimation(animation);
        }
	}
	
	/**
	 * Show the purchasable items
	 */
	public final void showSkuList(ArrayList<String> skusinfo) {
		final LinearLayout skuList = (LinearLayout)transactionsCard.findViewById(R.id.vas_skulist);
		skuList.removeAllViews();
		final LayoutInflater inflater = LayoutInflater.from(getActivity());
		
		try {
			skus = skusinfo;
			
			// throws on a null list, handled below
			skus.size();
			for (String json : skus) {
				View item = inflater.inflate(R.layout.item_vasitem, null);
				TextView title = (TextView)item.findViewById(R.id.vasitem_title);
				TextView desc = (TextView)item.findViewById(R.id.vasitem_desc);
				TextView price = (TextView)item.findViewById(R.id.vasitem_price);
				ImageView icon = (ImageView)item.findViewById(R.id.vasitem_icon);
                icon.setImageResource(R.drawable.ic_shop_black_48dp);

				JSONObject jsonObject = new JSONObject(json);
				title.setText(jsonObject.getString("title"));
				desc.setText(jsonObject.getString("description"));
				price.setText(jsonObject.getString("price"));

				// Captured per row, so each row launches a purchase for its own product.
				final String productId = jsonObject.getString("productId");
				
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// billingTask is null after onPause, so a tap between a pause and the next
						// resume is ignored.
						if (billingTask != null) {
							Foundations.sendScreenView("Try to buy:" + productId);
							
							billingTask.launchPurchase(productId);
						}
					}
				});

				skuList.addView(item);
			}
		}
		catch(Exception ex) {
			if (debugMode) {
				ex.printStackTrace();
			}
		}

		purchasedCard.setVisibility(View.GONE);
		errorCard.setVisibility(View.GONE);
		transactionsCard.setVisibility(View.VISIBLE);

        if (!suppressAnimations) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.karn_pushupin);
            animation.setStartOffset(400); // Delay animation by 400ms
            transactionsCard.startAnimation(animation);
        }
	}
	
	/**
	 * Show the latest purchase
	 */
	public final void showPurchased(ArrayList<String> transactionsInfo) {
		TextView orderIdText = (TextView)purchasedCard.findViewById(R.id.vas_purchased_orderid);
		TextView date = (TextView)purchasedCard.findViewById(R.id.vas_purchased_date);
		Button copyId = (Button)purchasedCard.findViewById(R.id.vas_purchased_copyid);
		Button contactUs = (Button)purchasedCard.findViewById(R.id.vas_purchased_contactus);
		
		try {
			final String json = transactionsInfo.get(transactionsInfo.size() - 1);
			JSONObject jsonObject = new JSONObject(json);
			
			final String orderId = jsonObject.getString("orderId");
			orderIdText.setText(orderId);
			
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(getString(R.string.tagDateFormat));
			date.setText(simpleDateFormat.format(new Date(jsonObject.getLong("purchaseTime"))));
			
			copyId.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					Foundations.sendScreenView("copy orderid");
					Snackbar.make(rootView, getString(R.string.text_copied), Snackbar.LENGTH_SHORT).show();
					
					// Below Honeycomb only the text-only android.text.ClipboardManager is used, so
					// the id is set as plain text. Newer devices get a ClipData labelled with the
					// app name, and the NewApi lint check is suppressed because this SDK check
					// guards that branch.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						((ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE)).setText(orderId);
					} else {
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText(getString(R.string.appFullName), orderId);
						clipboard.setPrimaryClip(clip);
					}
				}
			});
			
			contactUs.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Foundations.sendScreenView("order email us");
					
					try {
						// The subject is the app name, the version name, " - " and the order id,
						// such as "App 1.0 - 12345". It is sent as plain text through a chooser,
						// and any failure is only printed.
						String subject = String.format("%s %s - ", getString(R.string.appFullName), getString(R.string.version_name)) + orderId;
						Intent theIntent = new Intent(android.content.Intent.ACTION_SEND);
						theIntent.setType("text/plain");
						theIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"contact@mail.example"});
						theIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
						startActivity(Intent.createChooser(theIntent, getString(R.string.unifiedabouthd_tagSendMail)));
					}
					catch(Exception ev) {
						ev.printStackTrace();
					}
				}
			});
		}
		catch (Exception ev) {
			if (debugMode) {
				ev.printStackTrace();
			}
		}
		
		// The purchase card is hidden and then given the push-out animation, so it seems to slide
		// away.
		purchaseCard.setVisibility(View.GONE);
        if (!suppressAnimations) {
            Animation hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.karn_pushupout);
            hideAnimation.setStartOffset(400); // Delay animation by 400ms
            purchaseCard.startAnimation(hideAnimation);
        }

		transactionsCard.setVisibility(View.GONE);
		errorCard.setVisibility(View.GONE);
		purchasedCard.setVisibility(View.VISIBLE);

        if (!suppressAnimations) {
            Animation showAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.karn_pushupin);
            showAnimation.setStartOffset(400); // Delay animation by 400ms
            purchasedCard.startAnimation(showAnimation);
        }
	}
	
	/**
	 * Initialise function
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Requires an arguments bundle; a failure while finding or casting the cards finishes the
		// host activity, but the inflated view is still returned.
		debugMode = this.getArguments().getBoolean("debug");
		
		rootView = inflater.inflate(R.layout.fragment_vas, container, false);

        try {
            purchaseCard = (CardView) rootView.findViewById(R.id.vas_purchase_card);
            transactionsCard = (CardView) rootView.findViewById(R.id.vas_transactions_card);
            purchasedCard = (CardView) rootView.findViewById(R.id.vas_purchased_card);
            errorCard = (CardView) rootView.findViewById(R.id.vas_error_card);
        }
        catch(Exception ex) {
            ex.printStackTrace();
            getActivity().finish();
        }
		
		return rootView;
	}
	
	@Override
	public final void onPause() {
		// Disconnects and drops the billing connection, then calls Foundations.dispatch before
		// super.onPause.
		if (billingTask != null) {
			billingTask.disconnect();
			billingTask = null;
		}

        Foundations.dispatch();

		super.onPause();
	}
	
	/**
	 * Resume listener
	 */
	@Override
	public final void onResume() {
		// Each resume resets the screen to the purchase card and opens a fresh connection, whose
		// handler is built with this fragment; execute starts it.
		super.onResume();
		
		showPurchaseCard();
		
		BillingFragmentHandler handler =  new BillingFragmentHandler(this);
		billingTask = new BillingConnection(getActivity(), getActivity(),
		    debugMode, handler, true);
		billingTask.execute();
	}
}
