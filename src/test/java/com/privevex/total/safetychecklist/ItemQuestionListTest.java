package com.privevex.total.safetychecklist;

import static android.view.View.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import com.privevex.total.safetychecklist.data.QuestionData;
import com.privevex.total.safetychecklist.ui.view.ItemQuestionList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.privevex.safetychecklist.R;

/** What a question row shows for each question type and answer, on one reused row. */
@RunWith(RobolectricTestRunner.class)
public class ItemQuestionListTest {
    private final ItemQuestionList row = new ItemQuestionList(RuntimeEnvironment.getApplication());

    /** Binds the question and describes the row: answered marker, left icon, value image and text
     * (or - when hidden), note and photo icons (V visible, I invisible, G gone). */
    private String show(int type, int value, String libre, String note, String photo) {
        QuestionData q = new QuestionData();
        q.setQuestionType(type);
        q.setResponseValue(value);
        q.setResponseValueLibre(libre);
        q.setResponseNote(note);
        q.setResponsePhotoPath(photo);
        row.setQuestionListItem(q);
        String shown = vis(R.id.question_value_container).equals("V") ? img(R.id.question_value_image) + " "
                + ((TextView) row.findViewById(R.id.question_value_txt)).getText() : "-";
        return vis(R.id.question_answered_view) + " " + img(R.id.question_icon_left) + " " + shown + " "
                + vis(R.id.question_note) + " " + vis(R.id.question_photo);
    }

    private String vis(int id) {
        int v = row.findViewById(id).getVisibility();
        return v == VISIBLE ? "V" : v == INVISIBLE ? "I" : "G";
    }

    private String img(int id) {
        ImageView v = row.findViewById(id);
        if (v.getVisibility() != VISIBLE || v.getDrawable() == null) return "-";
        return v.getResources().getResourceEntryName(shadowOf(v.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void eachQuestionTypeShowsItsAnswer() {
        assertEquals("I ic_vide - G G", show(1, -1, null, null, null));
        assertEquals("V ic_x - V G", show(1, 0, null, "n", null));
        assertEquals("V ic_chek - G V", show(1, 1, null, " ", "/p.jpg"));
        assertEquals("V ic_na - G G", show(2, 2, null, null, null));
        assertEquals("V - s_4 4 / 5 G G", show(3, 4, null, null, null));
        // a yes/no row reused after a rating row must not keep the rating's value
        assertEquals("V ic_chek - G G", show(1, 1, null, null, null));
        assertEquals("I ic_vide s_0  G G", show(3, -1, null, null, null));
        assertEquals("V - l_10 10 / 10 G G", show(4, 10, null, null, null));
        assertEquals("I ic_vide l_0  G G", show(4, -1, null, null, null));
        assertEquals("V - - V V", show(5, -1, "texte", "n", "/p.jpg"));
    }
}
