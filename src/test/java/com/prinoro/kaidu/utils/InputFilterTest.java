package com.prinoro.kaidu.utils;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The drone form's filters: the registration number keeps ASCII letters and digits only. */
@RunWith(RobolectricTestRunner.class)
public class InputFilterTest {

    @Test
    public void registrationNumberDropsAllButAsciiLettersAndDigits() {
        EditText text = new EditText(RuntimeEnvironment.getApplication());
        text.setFilters(new android.text.InputFilter[]{
                new InputFilter.AlphaNumericASCIInputFilter(),
                new android.text.InputFilter.LengthFilter(30)});

        text.setText("AB-12 čx_9");
        assertEquals("AB12x9", text.getText().toString());
    }

    @Test
    public void nameKeepsLettersDigitsAndSpaces() {
        EditText text = new EditText(RuntimeEnvironment.getApplication());
        text.setFilters(new android.text.InputFilter[]{new InputFilter.AlphaNumericAndSpaceInputFilter()});

        text.setText("My drone č2!");
        assertEquals("My drone č2", text.getText().toString());
    }
}
