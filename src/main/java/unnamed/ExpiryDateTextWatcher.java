/*
 * Formats a card expiry entry as MM/YY while the user types, and turns it red when the month or
 * year is out of range. onTextChanged records the text and its length. Once the text is longer
 * than two characters with a new length, it arms formatPending. The next afterTextChanged then
 * strips the slashes, puts one back after the second digit, checks the values, writes the result
 * back and moves the cursor. ready stays false until that rewrite ends, so the nested callbacks
 * from setText cannot arm another pass.
 */
package unnamed;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

import cn.torsazo.vpay.activity.VPayInformationActivity;
import cn.torsazo.vpay.util.MicopaymentGlobalInfo;

public class ExpiryDateTextWatcher implements TextWatcher {
  /**
   * Set by onTextChanged and consumed by the next afterTextChanged call, so each armed edit is
   * formatted once.
   */
  private boolean formatPending;

  private String currentText;

  /**
   * Filled by beforeTextChanged; compared with currentLength to tell whether the edit added or
   * removed characters.
   */
  private int previousLength;

  private int currentLength;

  /**
   * Length of the last formatted text. It starts at -1 so the first text longer than two
   * characters always arms formatting, and an edit that leaves this length unchanged is skipped.
   */
  private int lastLength;

  // 如果不阻塞这个 listener 则格式化后会再次进行格式化部分
  private boolean ready;

  final VPayInformationActivity activity;

  public ExpiryDateTextWatcher(VPayInformationActivity vPayInformationActivity) {
    this.activity = vPayInformationActivity;
    this.previousLength = 0;
    this.lastLength = -1;
    this.currentLength = 0;
    ready = true;
    this.formatPending = false;
    currentText = "";
  }

  @Override
  public void afterTextChanged(Editable s) {

    // Records growth before setText below rewrites the text; the cursor rule at the slash uses it.
    boolean increase = false;
    if (formatPending) {

      if (currentLength > previousLength) {
        increase = true;
      }

      formatPending = false;
      String digits = "";
      // 去除格式字符，只留下数字
      for (int i = 0; i < currentText.length(); i++) {
        if ((currentText.toCharArray())[i] != '/') {
          digits = digits + (currentText.toCharArray())[i];
        }
      }

      String formatted = "";
      // The slash follows index 1 only when more digits come after it: "1234" becomes "12/34",
      // while "12" stays "12" with no trailing slash.
      for (int i = 0; i < digits.length(); i++) {
        formatted = formatted + (digits.toCharArray())[i];

        if ((i == 1) && (i != (digits.length() - 1))) {
          formatted = formatted + "/";
        }

      }

      int currentPosition = VPayInformationActivity.getValidityEdit(activity).getSelectionEnd();
      
	  boolean atLastChar = false;
	  if (s.length() == 3) {
		// 长度为3时光标需跳过"/"
		atLastChar = true;
	  }
      
      // Up to two characters gets no check here. Exactly five gets the month and year check, and
      // three or four characters fall to the else branch, which checks the month alone.
      if (formatted.length() <= 2 || formatted.length() == 5) {
        // 如果两个月和年都出来了，判断合法性
        if (formatted.length() == 5) {
          // The year must lie between the current two-digit year Y and Y+20, and the month between
          // 1 and 12; "13/.." or a year below Y turns the text red.
          if ((Integer.parseInt(formatted.substring(3, 5)) <= Integer.parseInt(MicopaymentGlobalInfo.formatDate("yy")) + 20
              && Integer.parseInt(formatted.substring(3, 5)) >= Integer.parseInt(MicopaymentGlobalInfo.formatDate("yy")) && Integer
              .parseInt(formatted.substring(0, 2)) <= 12 && Integer
              .parseInt(formatted.substring(0, 2)) >= 1)) {
            VPayInformationActivity.getValidityEdit(activity).setTextColor(
                Color.BLACK);
          } else {
            VPayInformationActivity.getValidityEdit(activity).setTextColor(
                Color.RED);
          }
        }
      } else {
        if ((Integer.parseInt(formatted.substring(0, 2)) <= 12 && Integer
            .parseInt(formatted.substring(0, 2)) >= 1)) {
          VPayInformationActivity.getValidityEdit(activity).setTextColor(
              Color.BLACK);
        } else {
          VPayInformationActivity.getValidityEdit(activity).setTextColor(
              Color.RED);
        }
      }

      // This re-enters the watcher, but formatPending is already false and ready is still false,
      // so no new pass is armed.
      VPayInformationActivity.getValidityEdit(activity).setText(formatted);

      if (currentPosition == s.length()) {
        if (currentLength > previousLength) {
          // With three raw characters such as "123", the formatted "12/3" gains a slash ahead of
          // the cursor, so the cursor moves one place further.
          if (atLastChar) {
            currentPosition++;
          }
        } else if (currentLength < previousLength) {
          // A deletion moves the cursor back one place, clamped at 0 so setSelection never gets a
          // negative index.
          currentPosition = currentPosition - 1 < 0 ? 0 : currentPosition - 1;
        } else if (currentLength == previousLength) {
          if (atLastChar) {
            currentPosition++;
          }
        }
        VPayInformationActivity.getValidityEdit(activity).setSelection(currentPosition);
      } else {
        if (currentPosition == 3) { // 插入位置在月格式化符号"/"后
          // Growing text skips past the slash; shrinking text steps back before it.
          if (increase) {
            VPayInformationActivity.getValidityEdit(activity).setSelection(currentPosition + 1);
          } else {
            VPayInformationActivity.getValidityEdit(activity).setSelection(currentPosition - 1);
          }
        } else {
          if (currentLength > previousLength) {
            if (atLastChar) {
              currentPosition++;
            }
            VPayInformationActivity.getValidityEdit(activity).setSelection(currentPosition);
          } else if (currentLength < previousLength) {
            currentPosition = currentPosition - 1 < 0 ? 0 : currentPosition - 1;
            VPayInformationActivity.getValidityEdit(activity).setSelection(currentPosition);
          } else if (currentLength == previousLength) {
            VPayInformationActivity.getValidityEdit(activity).setSelection(currentPosition);
          }
        }
      }
      // Reopens onTextChanged to arming and stores the formatted length, so the same length will
      // not trigger formatting again.
      ready = true;
      lastLength = formatted.length();
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count,
      int after) {
    previousLength = s.length();
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {

    currentText = s.toString();
    currentLength = s.length();

    // 少于两位时恢复黑色
    if (currentLength < 2) {
      VPayInformationActivity.getValidityEdit(activity).setTextColor(Color.BLACK);
    }

    // 月份大于12时显示红色
    if (currentLength == 2 && Integer.parseInt(s.toString()) > 12) {
      VPayInformationActivity.getValidityEdit(activity).setTextColor(Color.RED);
    }

    // Formatting is armed only when no pass is pending and the previous one has finished.
    if (currentLength != lastLength && currentLength > 2 && !formatPending
        && ready) {
      lastLength = currentLength;
      formatPending = true;
      ready = false;
    }

  }

}
