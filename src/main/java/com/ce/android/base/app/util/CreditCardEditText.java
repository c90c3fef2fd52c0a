/*
 * Card number field that groups digits into blocks of four and shows the card brand icon at its
 * right edge. As the text changes, onTextChanged matches the digits, with spaces removed, against
 * per-brand prefix patterns. It stores the matching drawable id, notifies the listener and clears
 * any error. afterTextChanged drops non-digits and inserts or removes group spaces. onDraw paints
 * the current icon scaled to the field height.
 */
package com.ce.android.base.app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.EditText;

import com.ce.android.base.app.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreditCardEditText extends EditText implements TextWatcher {
	private static final char space = ' ';

	private CreditCardTypeListener mCardTypeListener;
	private Context mContext;
	/**
	 * One pattern per brand, keyed by drawable id; SparseArray keeps its keys in ascending order,
	 * so matching tries brands by resource id, not by insertion order.
	 */
	private SparseArray<Pattern> mCCPatterns = null;
	private Drawable mCurrentDrawable;
	
	public interface CreditCardTypeListener {
		void onCard(int cardImageResource);
	}

	public void setCardTypeListener(CreditCardTypeListener cardTypeListener) {
		mCardTypeListener = cardTypeListener;
	}

	/**
	 * Returns the current brand id when it is one of the six known brands, otherwise the default
	 * icon; without a context it always returns the default.
	 */
	public int getCardType() {
		if (mContext != null) {
			if(mCurrentDrawableResId == R.drawable.ic_card_visa){
				return R.drawable.ic_card_visa;
			}else if(mCurrentDrawableResId == R.drawable.ic_card_mastercard){
				return R.drawable.ic_card_mastercard;
			}else if(mCurrentDrawableResId == R.drawable.ic_card_amex){

				return R.drawable.ic_card_amex;
			}else if(mCurrentDrawableResId == R.drawable.ic_card_dinersclub){
				return R.drawable.ic_card_dinersclub;			
			}else if(mCurrentDrawableResId == R.drawable.ic_card_jcb){

				return R.drawable.ic_card_jcb;
			}else if(mCurrentDrawableResId == R.drawable.ic_card_discover){
				return R.drawable.ic_card_discover;
			}else{
				return R.drawable.ic_card_default;
			}
		}else{
			return R.drawable.ic_card_default;
		}
	}
	
	// Default card image
	private final int mDefaultDrawableResId = R.drawable.ic_card_default;
	
	// Card image matching the number typed so far
	private int mCurrentDrawableResId = mDefaultDrawableResId;

	public CreditCardEditText(Context context) {
		super(context);
		init(context);
	}

	public CreditCardEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CreditCardEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		addTextChangedListener(this);

		if (mCCPatterns == null) {
			mCCPatterns = new SparseArray<Pattern>();
			mCCPatterns.put(R.drawable.ic_card_visa, Pattern
					.compile("^4[0-9]{2,12}(?:[0-9]{3})?$"));
			mCCPatterns.put(R.drawable.ic_card_mastercard, Pattern
					.compile("^5$|^5[1-5][0-9]{0,14}$|^2[2]?[2]?$|^2221[0-9]{0,12}$|^222[3-9][0-9]{0,12}$|^22[3-9][0-9]{0,13}$|^2[3-6][0-9]{0,14}$|^2[7]?$|^27[2]?$|^27[0-1][0-9]{0,12}$|^2720[0-9]{0,12}$"));
			mCCPatterns.put(R.drawable.ic_card_amex, Pattern.compile("^3[47][0-9]{1,13}$"));
			mCCPatterns.put(R.drawable.ic_card_dinersclub,  Pattern.compile("^(36|38|30[0-5])"));
			mCCPatterns.put(R.drawable.ic_card_jcb, Pattern.compile("^35"));
			mCCPatterns.put(R.drawable.ic_card_discover, Pattern.compile("^(6011|65|64[4-9]|622)"));
		}
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (mCCPatterns == null) {
			init(mContext);
		}
		
		int tempResource = 0;
		for (int i = 0; i < mCCPatterns.size(); i++) {
			int drawableResId = mCCPatterns.keyAt(i);
			Pattern pattern = mCCPatterns.get(drawableResId);
			Matcher matcher = pattern.matcher(s.toString().replaceAll(" ", ""));
			if (matcher.find()) {
				tempResource = drawableResId;
				break;
			}
		}
		
		// Resource ids are positive, so 0 marks no match and resets to the default icon.
		if(tempResource > 0 && tempResource != mCurrentDrawableResId) {
			mCurrentDrawableResId = tempResource;
		} else if(tempResource == 0) {
			mCurrentDrawableResId = mDefaultDrawableResId;
		}
		if(mCurrentDrawableResId != 0)
		{
			mCurrentDrawable = getResources().getDrawable(mCurrentDrawableResId);
		}
		if (mCardTypeListener != null) {
			mCardTypeListener.onCard(mCurrentDrawableResId);
		}
		
		setError(null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mCurrentDrawable == null) {
			return;
		}
		int rightOffset = 0;
		if ( getError() != null && getError().length() > 0 ) {
			float density = getResources().getDisplayMetrics().density;
			// Leaves room for the error indicator; density is truncated before multiplying, so a
			// density of 2.75 gives 2 * 32 = 64 pixels.
			rightOffset = (int) density * 32;
		}
		
		int leftBound = getWidth() - getPaddingRight() - rightOffset;
		int topBound = getPaddingTop();
		int bottomBound = getHeight() - getPaddingBottom();
		// The icon keeps its aspect ratio at the field's inner height: a 60x40 drawable in a 48
		// pixel tall area gets 72 pixels of width, ending at the right padding edge.
		float div = (float) mCurrentDrawable.getIntrinsicWidth() / mCurrentDrawable.getIntrinsicHeight();
		int h = bottomBound - topBound;
		int rightBound = leftBound;
		leftBound = (int) (rightBound - h * div);
		mCurrentDrawable.setBounds(leftBound, topBound, rightBound, bottomBound);
		mCurrentDrawable.draw(canvas);
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Text that is not all digits once spaces are removed loses its last character, so a typed
		// letter is undone; empty text also fails the match and is left alone.
		if (editable.toString().replaceAll(" ", "").matches("\\d+(?:\\.\\d+)?")) {
			// Deleting the 5 from 1234 5 leaves 1234 plus a trailing space, so the space is
			// removed as well.
			if (editable.length() > 0 && (editable.length() % 5) == 0) {
				char c = editable.charAt(editable.length() - 1);
				if (space == c) {
					editable.delete(editable.length() - 1, editable.length());
				}
			}
			// On reaching length 5, 10 or 15 with a digit last, a space goes before that digit, so
			// 12345 becomes 1234 5. With three spaces already present, the split yields four parts
			// and no more spaces are added. The insert re-enters afterTextChanged, where the new
			// length is no longer a multiple of five.
			if (editable.length() > 0 && (editable.length() % 5) == 0) {
				char c = editable.charAt(editable.length() - 1);
				if (Character.isDigit(c) && TextUtils.split(editable.toString(), String.valueOf(space)).length <= 3) {
					editable.insert(editable.length() - 1,	String.valueOf(space));
				}
			}
		} else {
			if (editable.length() > 0) {
				editable.delete(editable.length() - 1,	editable.length());
			}
		}
		setError(null);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
}
