/*
 * A FrameLayout showing a contract page in a transparent WebView above a strip with decline and
 * accept buttons. The views are built once in init; each layout pass then positions them from the
 * bounds given to onLayout, sets their backgrounds and loads the URL held in string resource
 * contrato. getButtons hands callers the two button containers.
 */
package com.belravo.register;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mx.net.torrotra.sd.R;

public class Contract_WEB extends FrameLayout {
	private WebView webView;
	private FrameLayout frameLayoutButtons;
	private LinearLayout agree, cancel;
	private TextView agree_text, cancel_text;

	/**
	 * Both short constructors delegate to the three-argument one, which only calls super, and then
	 * run init; the three-argument constructor on its own builds no children.
	 */
	public Contract_WEB(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init(context);
	}

	public Contract_WEB(Context context) {
		this(context, null, 0);
		init(context);
	}

	public Contract_WEB(Context context, AttributeSet set, int style) {
		super(context, set, style);
	}

	private void init(Context context) {
		webView = new WebView(context);
		webView.setBackgroundColor(Color.TRANSPARENT);
		frameLayoutButtons = new FrameLayout(context);
		agree = new LinearLayout(context);
		agree.setGravity(Gravity.CENTER);
		cancel = new LinearLayout(context);
		cancel.setGravity(Gravity.CENTER);
		agree_text = new TextView(context);
		cancel_text= new TextView(context);
		agree_text.setText(R.string.accept_button);
		agree_text.setTextColor(getResources().getColor(R.color.remote_name));
		agree.addView(agree_text);
		cancel_text.setText(R.string.decline_button);
		cancel_text.setTextColor(getResources().getColor(R.color.remote_name));
		cancel.addView(cancel_text);
		frameLayoutButtons.addView(cancel);
		frameLayoutButtons.addView(agree);
		// The button strip is added before the WebView, so the WebView draws on top wherever the
		// two overlap.
		addView(frameLayoutButtons);
		addView(webView);
	}

	@Override
	protected synchronized void onLayout(boolean changed, int left, int top,
			int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		updateContractLayout(left, top, right, bottom);
	}

	private synchronized void updateContractLayout(int left, int top, int right,
			int bottom) {
		// Horizontally the WebView spans left to right; vertically it runs from height/15 to 9/10
		// of the height, e.g. a height of 1500 gives 100 to 1350.
		int width = right;
		int height = bottom - top;
		if (webView != null) {
			webView.layout(left, height / 15, width, height * 9 / 10);
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			// loadUrl runs on every layout pass, so each relayout loads the page again.
			webView.loadUrl(getContext().getString(R.string.contrato));
			webView.setBackgroundColor(Color.TRANSPARENT);
		}
		if (frameLayoutButtons != null) {
			int widthWeb = webView.getRight();
			int heightWeb = webView.getBottom();
			int leftWeb = webView.getLeft();
			// The strip fills the space below the WebView down to bottom, inset by a tenth at each
			// end; with bottom 1500 and WebView bottom 1350, heightButtons is 150 and the strip
			// runs from 1365 to 1485.
			int heightButtons=bottom-heightWeb;
			frameLayoutButtons.layout(leftWeb, heightWeb+heightButtons/10, widthWeb, heightWeb+heightButtons*9/10);	
		}
		
		 
		if (agree != null) {
			// Agree takes the right 2/5 of the WebView width and cancel the left 2/5, leaving the
			// middle fifth empty. Both span the strip's height, read after the strip was laid out
			// above.
			agree.layout(webView.getWidth() * 3 / 5, 0, webView.getWidth(),	frameLayoutButtons.getHeight());
			agree.setBackgroundResource(R.drawable.agree);
		}
		if (cancel != null) {
			cancel.layout(0, 0,webView.getWidth() * 2 / 5, frameLayoutButtons.getHeight());
			cancel.setBackgroundResource(R.drawable.cancel);
		}
	}
	
	/**
	 * Builds a new list on each call, agree first and cancel second.
	 */
	public  ArrayList<View> getButtons(){
		ArrayList<View> buttons= new ArrayList<View>();
		buttons.add(agree);
		buttons.add(cancel);
		return buttons;
	}
}
