/*
 * Text field that suggests leagues, teams or picks and turns the user's choice into a data item.
 * setupWithCompletionType must be called first: it attaches the adapter, the text watcher and the
 * item-click listener. Each text change clears the remembered selection and refills the adapter
 * with the suggestions that the data class chosen by completionType returns for the text.
 * getSelectedItem then returns either the clicked item or an item found or created for the typed
 * text.
 */
package com.minerex.betstack.ui.common.bd_auto_complete_view;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.minerex.betstack.data.League;
import com.minerex.betstack.data.Pick;
import com.minerex.betstack.data.Team;
import com.minerex.betstack.ui.common.bd_text_watcher.BDTextWatcher;

import java.util.ArrayList;
import java.util.List;

public class BDAutoCompleteView extends AppCompatAutoCompleteTextView {

    /**
     * Chooses the data class for suggestions and lookups; it stays UNKNOWN until setup.
     */
    private int completionType = BDAutoCompleteType.UNKNOWN;
    private ArrayList<IBDAutoCompleteItem> values = new ArrayList<>();
    private BDAutoCompleteAdapter adapter;
    /**
     * Item from the last suggestion click, or the one built by getSelectedItem; every text change
     * resets it to null.
     */
    private IBDAutoCompleteItem selectedCompletionPhrase;

    public BDAutoCompleteView(Context context) {
        super(context);
    }

    public BDAutoCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BDAutoCompleteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        // Hands the filter an empty constraint instead of the typed text; the narrowing comes from
        // the text watcher, which reloads the adapter with matches.
        super.performFiltering("", keyCode);
    }

    @Override
    protected void replaceText(CharSequence text) {
        super.replaceText(text);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Reads the item from the clicked row's tag, so the adapter's row views must carry
            // their item as tag.
            selectedCompletionPhrase = (IBDAutoCompleteItem) view.getTag();
        }
    };

    /**
     * Each call bumps the item's uses count, so calling twice counts two uses. Empty text gives
     * null; otherwise the text is looked up by value, a new item of the current type is made when
     * nothing matches, and the item's value is then set to the text. The lookups and constructors
     * cover PICK, LEAGUE and TEAM.
     */
    public IBDAutoCompleteItem getSelectedItem() {
        if (this.selectedCompletionPhrase != null) {
            this.selectedCompletionPhrase.increaseUsesCount();
            return this.selectedCompletionPhrase;
        }

        if (getText().toString().equals("")) {
            return null;
        }

        switch (this.completionType) {
            case BDAutoCompleteType.PICK: {
                this.selectedCompletionPhrase = Pick.getByValue(getText().toString());
            } break;
            case BDAutoCompleteType.LEAGUE: {
                this.selectedCompletionPhrase = League.getByValue(getText().toString());
            } break;
            case BDAutoCompleteType.TEAM: {
                this.selectedCompletionPhrase = Team.getByValue(getText().toString());
            } break;
        }

        if (this.selectedCompletionPhrase == null) {
            switch (this.completionType) {
                case BDAutoCompleteType.PICK: {
                    this.selectedCompletionPhrase = new Pick();
                } break;
                case BDAutoCompleteType.LEAGUE: {
                    this.selectedCompletionPhrase = new League();
                } break;
                case BDAutoCompleteType.TEAM: {
                    this.selectedCompletionPhrase = new Team();
                } break;
            }
        }

        this.selectedCompletionPhrase.setValue(getText().toString());
        this.selectedCompletionPhrase.increaseUsesCount();

        return this.selectedCompletionPhrase;
    }

    public void setupWithCompletionType(int type) {
        if (adapter == null) {
            adapter = new BDAutoCompleteAdapter(getContext());
            this.setAdapter(adapter);
        }

        this.completionType = type;

        // Removing first keeps repeated setup calls from registering the watcher twice, which
        // would refill the adapter twice per keystroke.
        this.removeTextChangedListener(textWatcherInternal);
        this.addTextChangedListener(textWatcherInternal);
        this.setOnItemClickListener(onItemClickListener);
    }

    private BDTextWatcher textWatcherInternal = new BDTextWatcher() {
        @Override
        public void onEditTextValueChanged(TextView editText, String s) {
            // Editing the text invalidates a clicked suggestion, so getSelectedItem falls back to
            // the typed text.
            selectedCompletionPhrase = null;

            List<IBDAutoCompleteItem> list = getItemsForAutoComplete(s);

            adapter.clear();
            adapter.notifyDataSetChanged();
            adapter.addAll(list);
            adapter.notifyDataSetChanged();
        }
    };

    private List<IBDAutoCompleteItem> getItemsForAutoComplete(String criteria) {
        switch (completionType) {
            case BDAutoCompleteType.TEAM: {
                return Team.getTop10SuggestionsByCriteria(criteria);
            }
            case BDAutoCompleteType.LEAGUE: {
                return League.getTop10SuggestionsByCriteria(criteria);
            }
            case BDAutoCompleteType.PICK: {
                return Pick.getTop10SuggestionsByCriteria(criteria);
            }
        }
        return null;
    }
}
