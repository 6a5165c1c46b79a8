/*
 * Reformats a card-number field into blocks of four digits separated by spaces as the user types,
 * and moves the cursor to follow the edit. beforeTextChanged records the old length. onTextChanged
 * records the new text and length and arms a reformat. afterTextChanged rebuilds the text, writes
 * it back with setText and places the cursor. The ignoreChange and needsFormat flags let only one
 * reformat be armed at a time.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import cn.torsazo.vpay.activity.VPayInformationActivity;

public class CardNumberWatcher implements TextWatcher {
	private int previousLength;
	private int lastFormattedLength;
	private int currentLength;
	private boolean ignoreChange;
	private boolean needsFormat;
	private String rawText;
	final VPayInformationActivity activity;

	/**
	 * ignoreChange starts true so the first qualifying edit can arm a reformat, and
	 * lastFormattedLength starts at -1, which matches no text length.
	 */
	public CardNumberWatcher(VPayInformationActivity activity) {
		super();
		this.activity=activity;
		previousLength = 0;
		lastFormattedLength = -1;
		currentLength = 0;
		ignoreChange = true;
		needsFormat = false;
		rawText = "";
	}

	@Override
	public void afterTextChanged(Editable paramEditable) {
		if (needsFormat) {
			// i is 1 when the edit made the text longer, and 0 when it shortened it or kept its
			// length.
			int i = 1;
			if (currentLength <= previousLength)
				i = 0;
			needsFormat = false;
			String str1 = "";
			// Strips every space, leaving only the typed characters.
			for (int j = 0; j < rawText.length(); j++)
				if (rawText.toCharArray()[j] != ' ')
					str1 = str1 + rawText.toCharArray()[j];
			// Regroup the digits in blocks of four, then restore the cursor position.
			String str2 = "";
			for (int k = 0; k < str1.length(); k++) {
				str2 = str2 + str1.toCharArray()[k];
				// A space follows the 4th, 8th, 12th and 16th characters, never at the end, so
				// "1234567890" becomes "1234 5678 90".
				if ((k == 3) || (k == 7) || (k == 11) || (k == 15)) {
					if (k != -1 + str1.length())
						str2 = str2 + " ";
				}
			}
			// m is the cursor position in the edited text, read before setText replaces it.
			int m = VPayInformationActivity.getCardNumberEdit(activity).getSelectionEnd();
			boolean bool;
			// bool marks the edited lengths 5, 10, 15 and 20, where reformatting inserts a space
			// before the cursor. Typing a fifth digit into "1234" gives "12345" (length 5), which
			// becomes "1234 5", so the cursor moves one further.
			if ((paramEditable.length() != 5) && (paramEditable.length() != 10)
					&& (paramEditable.length() != 15) && (paramEditable.length() != 20))
				bool = false;
			else
				bool = true;
			VPayInformationActivity.getCardNumberEdit(activity).setText(str2);
			// The cursor was at the end of the text. On growth it advances by one when a space was
			// inserted, on shrinking it steps back one (never below 0), and at equal length it is
			// treated like growth.
			if (m == paramEditable.length()) {
				if (currentLength > previousLength)
					VPayInformationActivity.getCardNumberEdit(activity).setSelection(m + (bool ? 1 : 0));
				else if (currentLength < previousLength) {
					if (m - 1 >= 0) {
						VPayInformationActivity.getCardNumberEdit(activity).setSelection(m - 1);
					} else {
						VPayInformationActivity.getCardNumberEdit(activity).setSelection(0);
					}
				} else if (currentLength == previousLength) {
					VPayInformationActivity.getCardNumberEdit(activity).setSelection(m + (bool ? 1 : 0));
				}
			} else if ((m != 5) && (m != 10) && (m != 15) && (m != 20)) {
				if (currentLength > previousLength) {
					VPayInformationActivity.getCardNumberEdit(activity).setSelection(m + (bool ? 1 : 0));
				} else if (currentLength < previousLength) {
					if (m - 1 >= 0) {
						VPayInformationActivity.getCardNumberEdit(activity).setSelection(m - 1);
					} else {
						VPayInformationActivity.getCardNumberEdit(activity).setSelection(0);
					}
				} else if (currentLength == previousLength) {
					VPayInformationActivity.getCardNumberEdit(activity).setSelection(m);
				}
			} else if (i != 0)
				VPayInformationActivity.getCardNumberEdit(activity).setSelection(1 + m);
			else {
				VPayInformationActivity.getCardNumberEdit(activity).setSelection(m - 1);
			}
			// ignoreChange stays false during setText, so the onTextChanged that setText triggers
			// cannot re-arm a reformat. Setting it here lets the next user edit arm one.
			ignoreChange = true;
			lastFormattedLength = str2.length();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence paramCharSequence,
                                  int paramInt1, int paramInt2, int paramInt3) {
		previousLength=paramCharSequence.length();
	}

	@Override
	public void onTextChanged(CharSequence paramCharSequence, int paramInt1,
                              int paramInt2, int paramInt3) {
		rawText=paramCharSequence.toString();
		currentLength=paramCharSequence.length();

	    // Nothing is formatted until the text is longer than 3 characters, and an edit that leaves
	    // the length equal to lastFormattedLength arms nothing.
	    if (currentLength != lastFormattedLength
	        && currentLength > 3
	        && !needsFormat
	        && ignoreChange)
	    {
	      lastFormattedLength = currentLength;
	      needsFormat = true;
	      ignoreChange = false;
	    }
	}
}
