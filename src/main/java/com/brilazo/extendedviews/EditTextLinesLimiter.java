package com.brilazo.extendedviews;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/** Undoes any edit that leaves the field with more than maxLines lines. */
public class EditTextLinesLimiter implements TextWatcher {
	private final EditText editText;
	private final int maxLines;
	private String textoAnterior = "";
	private int cursorAnterior;
	private boolean restaurando;

	public EditTextLinesLimiter(EditText editText, int maxLines) {
		this.editText = editText;
		this.maxLines = maxLines;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		if (restaurando) return;
		textoAnterior = s.toString();
		cursorAnterior = editText.getSelectionStart();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public void afterTextChanged(Editable s) {
		if (restaurando || lineas(s) <= maxLines) return;
		restaurando = true;
		editText.setText(textoAnterior);
		editText.setSelection(Math.max(0, Math.min(cursorAnterior, textoAnterior.length())));
		restaurando = false;
	}

	/** Lines as laid out (wrapped lines count); before the first layout, the line breaks. */
	private int lineas(CharSequence s) {
		if (editText.getLayout() != null) return editText.getLineCount();
		int n = 1;
		for (int i = 0; i < s.length(); i++) if (s.charAt(i) == '\n') n++;
		return n;
	}
}
